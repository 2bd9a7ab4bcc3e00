/*
 * Returns GlobalLifecycle.INSTANCE as the lifecycle to every caller.
 */
package unnamed;

public final class ConstantLifecycleOwner implements f51 {
    @Override
    public t41 getLifecycle() {
        return GlobalLifecycle.INSTANCE;
    }
}
