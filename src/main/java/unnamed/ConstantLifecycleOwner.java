/*
 * Returns GlobalLifecycle.INSTANCE as the lifecycle to every caller.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
public final class ConstantLifecycleOwner implements LifecycleOwner {
    @Override
    public t41 getLifecycle() {
        return GlobalLifecycle.INSTANCE;
    }
}
