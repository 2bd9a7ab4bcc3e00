/*
 * Declares a single clear operation for objects whose contents can be reset.
 */
package unnamed;

public interface Clearable {
    void clear();
}
