/*
 * Calls setAccessible(true) on each reflective member it receives, so later reflective access
 * skips Java's access checks.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public final class AccessibleEnabler extends ReflectAction {
    @Override
    public final void apply(AccessibleObject value) {
        value.setAccessible(true);
    }
}
