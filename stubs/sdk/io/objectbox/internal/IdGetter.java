// Stand-in for ObjectBox 1.x's IdGetter: reads the id of an entity object (UserProfile_.UserProfileIdGetter implements it).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
