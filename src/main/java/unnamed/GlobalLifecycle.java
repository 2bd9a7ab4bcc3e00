/*
 * A lifecycle that is always RESUMED and never ends. Attaching an observer immediately binds it to
 * a shared constant owner and delivers onStart, then onResume. Detaching does nothing. Only
 * DefaultObserver watchers are accepted; any other type fails with IllegalArgumentException.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public final class GlobalLifecycle extends Lifecycle {
    public static final GlobalLifecycle INSTANCE;
    public static final ConstantLifecycleOwner observer;

    static {
        GlobalLifecycle instance = new GlobalLifecycle();
        INSTANCE = instance;
        ConstantLifecycleOwner owner = new ConstantLifecycleOwner();
        observer = owner;
    }

    public GlobalLifecycle() {
        super();
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return Lifecycle.State.RESUMED;
    }

    @Override
    public void onAttach(LifecycleWatcher watcher) {
        // Start and resume are delivered straight away, in that order, because the reported state
        // never changes afterwards.
        if (watcher instanceof DefaultObserver) {
            ((DefaultObserver) watcher).bind(observer);
            ((DefaultObserver) watcher).onStart(observer);
            ((DefaultObserver) watcher).onResume(observer);
            return;
        }
        String lstring = watcher + " must implement androidx.lifecycle.DefaultLifecycleObserver.";
        throw new IllegalArgumentException(lstring.toString());
    }

    @Override
    public void onDetach(LifecycleWatcher watcher) {
    }

    @Override
    public String toString() {
        return "coil.request.GlobalLifecycle";
    }
}
