/*
 * Holds one process-wide HashMap and a separate lock object, both created once when the class
 * loads.
 */
package unnamed;

import java.util.HashMap;

public abstract class LockRegistry {
    public static final HashMap registry;
    public static final Object lock;
    static {
        lock = new Object();
        registry = new HashMap();
    }
}
