// Stand-in for ObjectBox 1.x's Transaction. The generated cursor only passes it through; the in-memory
// stand-in store (see Cursor) needs no transactions, so this class carries nothing.
package io.objectbox;

public class Transaction {
}
