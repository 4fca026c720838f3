// Stand-in for ObjectBox 1.x's ModelBuilder (with its entity and property builders), so that the generated
// MyObjectBox.getModel() compiles. No store is built from a model here, so build() gives an empty one.
package io.objectbox;

public class ModelBuilder {
    public void lastEntityId(int id, long uid) {
    }

    public void lastIndexId(int id, long uid) {
    }

    public void lastRelationId(int id, long uid) {
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder();
    }

    public byte[] build() {
        return new byte[0];
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public EntityBuilder flags(int flags) {
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            return new PropertyBuilder();
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            return this;
        }

        public PropertyBuilder flags(int flags) {
            return this;
        }
    }
}
