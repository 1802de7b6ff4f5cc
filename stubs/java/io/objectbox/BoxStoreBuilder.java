/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Builds a BoxStore for the registered entities after checking each against the model:
 * the entity's name and ID and every property's name and ID must agree.
 */
package io.objectbox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {

    private final byte[] model;
    private final List<EntityInfo<?>> entityInfoList = new ArrayList<>();
    private Object context;
    /**
     * Name and directory are stored but never read: each build gives a new, empty store, where
     * ObjectBox reopens the data kept there.
     */
    private String name;
    private File directory;

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
        return this;
    }

    /** Takes an android.content.Context; an in-memory store only needs it to be there. */
    public BoxStoreBuilder androidContext(Object context) {
        if (context == null) {
            throw new NullPointerException("Context may not be null");
        }
        this.context = context;
        return this;
    }

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    public BoxStoreBuilder directory(File directory) {
        this.directory = directory;
        return this;
    }

    public BoxStore build() {
        String modelText = "\n" + new String(model, StandardCharsets.UTF_8);
        for (EntityInfo<?> info : entityInfoList) {
            int start = modelText.indexOf("\n" + info.getDbName() + "=" + info.getEntityId() + ":");
            if (start < 0) {
                throw new IllegalStateException("Entity " + info.getDbName() + " (ID " + info.getEntityId()
                        + ") is not in the model");
            }
            int end = modelText.indexOf('\n', start + 1);
            String entityLine = modelText.substring(modelText.indexOf(':', start), end < 0 ? modelText.length() : end);
            for (Property<?> property : info.getAllProperties()) {
                if (!entityLine.contains(":" + property.dbName + "=" + property.id + ",")
                        && !entityLine.contains("," + property.dbName + "=" + property.id + ",")) {
                    throw new IllegalStateException("Property " + info.getDbName() + "." + property.dbName
                            + " (ID " + property.id + ") is not in the model");
                }
            }
        }
        return new BoxStore(entityInfoList);
    }
}
