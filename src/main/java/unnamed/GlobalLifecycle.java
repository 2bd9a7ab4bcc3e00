/*
 * A lifecycle that is always RESUMED and never ends. Attaching an observer immediately binds it to
 * a shared constant owner (onCreate) and delivers onStart, then onResume. Detaching does nothing.
 * Only DefaultLifecycleObserver watchers are accepted; any other type fails with
 * IllegalArgumentException.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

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
    public void addObserver(LifecycleObserver watcher) {
        // Start and resume are delivered straight away, in that order, because the reported state
        // never changes afterwards.
        if (watcher instanceof DefaultLifecycleObserver) {
            ((DefaultLifecycleObserver) watcher).onCreate(observer);
            ((DefaultLifecycleObserver) watcher).onStart(observer);
            ((DefaultLifecycleObserver) watcher).onResume(observer);
            return;
        }
        String lstring = watcher + " must implement androidx.lifecycle.DefaultLifecycleObserver.";
        throw new IllegalArgumentException(lstring.toString());
    }

    @Override
    public void removeObserver(LifecycleObserver watcher) {
    }

    @Override
    public String toString() {
        return "coil.request.GlobalLifecycle";
    }
}
