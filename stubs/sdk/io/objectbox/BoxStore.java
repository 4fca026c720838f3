// Stand-in for ObjectBox 1.x's BoxStore. The app names it only in its generated cursor and never opens a
// store (there is no native ObjectBox library here), so this class carries nothing.
package io.objectbox;

public class BoxStore {
}
