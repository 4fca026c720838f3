// Stand-in for ObjectBox 1.x's Transaction. The generated cursor only passes it through, so this class carries nothing.
package io.objectbox;

public class Transaction {
}
