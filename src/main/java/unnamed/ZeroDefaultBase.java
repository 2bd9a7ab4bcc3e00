/*
 * Subclass of DatabaseUtils that only passes 0 to its constructor.
 */
package unnamed;

public final class ZeroDefaultBase extends DatabaseUtils {
    public ZeroDefaultBase() {
        super(0);
    }
}
