/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk, a sign-in service that is not rebuilt): the
 * signed-in user's fields, exported as one JSON object.
 */
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    public String exportData() {
        return new JSONObject(fields).toString();
    }

    void clear() {
        fields.clear();
    }
}
