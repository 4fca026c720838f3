// Stand-in for ObjectBox 1.x's Cursor, the base of the generated UserProfileCursor, so that it compiles and loads.
// The app never opens a store (there is no native ObjectBox library here), so nothing is stored.
package io.objectbox;

public abstract class Cursor<T> {
    protected final long cursor;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    /** Puts one object and returns its id; keyIfComplete is that id here, as nothing is stored. */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return keyIfComplete;
    }
}
