/*
 * Stand-in for ObjectBox 2.x (io.objectbox:objectbox-java): part of one pure-Java, in-memory
 * store. Collects the model that MyObjectBox describes; build() encodes each entity's name and ID
 * with its properties' names and IDs (one line per entity: "Name=id:prop=id,prop=id"), which
 * BoxStoreBuilder checks against the registered entity infos.
 */
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ModelBuilder {

    private final List<EntityBuilder> entities = new ArrayList<>();
    private int lastEntityId;
    private int lastIndexId;
    private int lastRelationId;

    /**
     * Every uid argument is ignored here, while ObjectBox keeps uids in its model.
     */
    public ModelBuilder lastEntityId(int id, long uid) {
        lastEntityId = id;
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        lastIndexId = id;
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        lastRelationId = id;
        return this;
    }

    public EntityBuilder entity(String name) {
        EntityBuilder entity = new EntityBuilder(this, name);
        entities.add(entity);
        return entity;
    }

    public byte[] build() {
        StringBuilder model = new StringBuilder();
        for (EntityBuilder entity : entities) {
            if (entity.id > lastEntityId) {
                throw new IllegalStateException("Entity " + entity.name + " has an ID above the last entity ID");
            }
            model.append(entity.name).append('=').append(entity.id).append(':');
            for (PropertyBuilder property : entity.properties) {
                if (property.id > entity.lastPropertyId || property.indexId > lastIndexId) {
                    throw new IllegalStateException("Property " + entity.name + "." + property.name
                            + " has an ID above the last property or index ID");
                }
                // Only names and IDs go in; ObjectBox's model also keeps property types and flags.
                model.append(property.name).append('=').append(property.id).append(',');
            }
            model.append('\n');
        }
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static class EntityBuilder {
        private final ModelBuilder model;
        private final String name;
        private final List<PropertyBuilder> properties = new ArrayList<>();
        private int id;
        private int lastPropertyId;
        private int flags;

        EntityBuilder(ModelBuilder model, String name) {
            this.model = model;
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            this.lastPropertyId = id;
            return this;
        }

        public EntityBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder(name, type);
            properties.add(property);
            return property;
        }

        public ModelBuilder entityDone() {
            return model;
        }
    }

    public static class PropertyBuilder {
        private final String name;
        private final int type;
        private int id;
        private int flags;
        private int indexId;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            this.indexId = id;
            return this;
        }
    }
}
