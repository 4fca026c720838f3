// Stand-in for ObjectBox 1.x's BoxStoreBuilder, so that the generated MyObjectBox compiles and loads. The app never
// builds a store (there is no native ObjectBox library here), so it keeps nothing.
package io.objectbox;

public class BoxStoreBuilder {
    public BoxStoreBuilder(byte[] model) {
    }

    public <T> void entity(EntityInfo<T> entityInfo) {
    }
}
