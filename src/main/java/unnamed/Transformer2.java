/*
 * Turns one object into a CancellableTask that the caller can run or cancel.
 */
package unnamed;

public interface Transformer2 {
    CancellableTask apply(Object obj);
}
