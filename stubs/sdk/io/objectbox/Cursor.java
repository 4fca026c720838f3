// Stand-in for ObjectBox 1.x's Cursor, the base of the generated UserProfileCursor. There is no native
// ObjectBox library here: collect313311 is a plain static method that keeps the values it is given in memory,
// per cursor handle, and assigns ids (1, 2, ...) to objects put with id 0.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public abstract class Cursor<T> {
    /** Objects of each cursor handle: id -> (property id -> value). */
    private static final Map<Long, Map<Long, Map<Integer, Object>>> STORE = new HashMap<>();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Puts one object: each (property id, value) pair whose id is not 0 is kept. keyIfComplete is the object's
     * id, 0 for a new object, which then gets the next free id. Returns the object's id.
     */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        Map<Integer, Object> values = new HashMap<>();
        keep(values, idStr1, valueStr1);
        keep(values, idStr2, valueStr2);
        keep(values, idStr3, valueStr3);
        keep(values, idBA1, valueBA1 == null ? null : valueBA1.clone());
        keep(values, idLong1, valueLong1);
        keep(values, idLong2, valueLong2);
        keep(values, idLong3, valueLong3);
        keep(values, idInt1, valueInt1);
        keep(values, idInt2, valueInt2);
        keep(values, idInt3, valueInt3);
        keep(values, idFloat1, valueFloat1);
        keep(values, idDouble1, valueDouble1);
        synchronized (STORE) {
            Map<Long, Map<Integer, Object>> objects = STORE.get(cursor);
            if (objects == null) {
                objects = new HashMap<>();
                STORE.put(cursor, objects);
            }
            long id = keyIfComplete;
            if (id == 0) {
                for (long used : objects.keySet()) {
                    id = Math.max(id, used);
                }
                id++;
            }
            objects.put(id, values);
            return id;
        }
    }

    private static void keep(Map<Integer, Object> values, int propertyId, Object value) {
        if (propertyId != 0) {
            values.put(propertyId, value);
        }
    }
}
