// Stand-in for ObjectBox 1.x's BoxStoreBuilder: MyObjectBox.builder() hands it the model bytes and registers
// the entity infos. It only keeps them; the app never builds a store from it.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    final byte[] model;
    final List<EntityInfo<?>> entityInfoList = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }

    public <T> void entity(EntityInfo<T> entityInfo) {
        entityInfoList.add(entityInfo);
    }
}
