/*
 * Returns GlobalLifecycle.INSTANCE as the lifecycle to every caller.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
public final class ConstantLifecycleOwner implements LifecycleOwner {
    @Override
    public Lifecycle getLifecycle() {
        return GlobalLifecycle.INSTANCE;
    }
}
