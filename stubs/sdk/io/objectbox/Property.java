// Stand-in for ObjectBox 1.x's Property: one entity property as the generated UserProfile_ declares it (1.x constructor
// forms); UserProfileCursor reads its id.
package io.objectbox;

public class Property {
    public final int id;

    public Property(int ordinal, int id, Class<?> type, String name, boolean primaryKey, String dbName) {
        this.id = id;
    }

    public Property(int ordinal, int id, Class<?> type, String name) {
        this.id = id;
    }
}
