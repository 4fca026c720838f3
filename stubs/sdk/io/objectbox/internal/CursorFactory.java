// Stand-in for ObjectBox 1.x's CursorFactory: makes the generated cursor of an entity (UserProfileCursor.Factory implements it).
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);
}
