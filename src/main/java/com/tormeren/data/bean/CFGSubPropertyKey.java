package com.tormeren.data.bean;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * A key inside a joystick or mouse setting (shield key, mapped key, mouse buttons). key is the
 * name stored in the config file, key_id the code recomputed from it.
 */
public class CFGSubPropertyKey implements Serializable {
    public String key;
    public int key_id = -1;
    public int sub_type = -1;

    /**
     * The config files store a joystick's shield key as its bare name (CfgStore writes it so);
     * Gson reads and writes that field the same way, and still accepts an object.
     */
    public static class NameAdapter extends TypeAdapter<CFGSubPropertyKey> {
        @Override
        public void write(JsonWriter out, CFGSubPropertyKey value) throws IOException {
            // Only the name is written, so key_id and sub_type are lost on every write and read
            // back.
            out.value(value.key);
        }

        @Override
        public CFGSubPropertyKey read(JsonReader in) throws IOException {
            CFGSubPropertyKey subKey = new CFGSubPropertyKey();
            // A bare value is taken as the name; key_id and sub_type stay -1.
            if (in.peek() != JsonToken.BEGIN_OBJECT) {
                subKey.key = in.nextString();
                return subKey;
            }
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if ("key".equals(name)) {
                    subKey.key = in.nextString();
                } else if ("key_id".equals(name)) {
                    subKey.key_id = in.nextInt();
                } else if ("sub_type".equals(name)) {
                    subKey.sub_type = in.nextInt();
                } else {
                    // Unknown fields are skipped, so extra names in a file do not break the read.
                    in.skipValue();
                }
            }
            // Consumes the closing brace so the reader can go on to the enclosing object's next
            // field.
            in.endObject();
            return subKey;
        }
    }
}
