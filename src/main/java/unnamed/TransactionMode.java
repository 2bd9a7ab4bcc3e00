/*
 * Lists three transaction modes; their declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum TransactionMode {
    DEFERRED,
    IMMEDIATE,
    EXCLUSIVE
}
