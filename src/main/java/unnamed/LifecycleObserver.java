/*
 * Registers itself with the presenter on start and unregisters on stop. When the owner is
 * destroyed, it clears the held listener by setting it to null.
 */
package unnamed;

public final class LifecycleObserver implements StartStopListener {
    public final ChildRegistry presenter;
    public final ListenerHolder listener;

    public LifecycleObserver(ChildRegistry presenter, ListenerHolder listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public final void stop() {
        this.presenter.unregister(this);
    }

    @Override
    public final void onDestroy(LifecycleHost owner) {
        this.listener.set(null);
    }

    @Override
    public final void start() {
        this.presenter.register(this);
    }
}
