// Stand-in for ObjectBox 1.x's ModelBuilder (with its entity and property builders), as MyObjectBox.getModel()
// calls it. build() writes the model as plain UTF-8 text lines (not ObjectBox's binary format).
package io.objectbox;

import java.nio.charset.Charset;

public class ModelBuilder {
    private final StringBuilder text = new StringBuilder();
    private String lastEntity = "0:0";
    private String lastIndex = "0:0";
    private String lastRelation = "0:0";

    public void lastEntityId(int id, long uid) {
        lastEntity = id + ":" + uid;
    }

    public void lastIndexId(int id, long uid) {
        lastIndex = id + ":" + uid;
    }

    public void lastRelationId(int id, long uid) {
        lastRelation = id + ":" + uid;
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder(name);
    }

    public byte[] build() {
        String head = "lastEntityId " + lastEntity + "\nlastIndexId " + lastIndex
                + "\nlastRelationId " + lastRelation + "\n";
        return (head + text).getBytes(Charset.forName("UTF-8"));
    }

    public class EntityBuilder {
        private final String name;
        private final StringBuilder lines = new StringBuilder();
        private String id = "0:0";
        private String lastPropertyId = "0:0";
        private int flags;
        private PropertyBuilder property;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id + ":" + uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            lastPropertyId = id + ":" + uid;
            return this;
        }

        public EntityBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            propertyDone();
            property = new PropertyBuilder(name, type);
            return property;
        }

        public ModelBuilder entityDone() {
            propertyDone();
            text.append("entity ").append(name).append(' ').append(id).append(" flags ").append(flags)
                    .append(" lastPropertyId ").append(lastPropertyId).append('\n').append(lines);
            return ModelBuilder.this;
        }

        private void propertyDone() {
            if (property != null) {
                lines.append("  property ").append(property.name).append(" type ").append(property.type)
                        .append(' ').append(property.id).append(" flags ").append(property.flags).append('\n');
                property = null;
            }
        }
    }

    public class PropertyBuilder {
        private final String name;
        private final int type;
        private String id = "0:0";
        private int flags;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id + ":" + uid;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }
    }
}
