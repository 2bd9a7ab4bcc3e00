/*
 * Supplies a lifecycle, a saved-state registry and a view-model store for one component, creating
 * the lifecycle tracker and saved-state manager lazily on the first getter call.
 * handleLifecycleEvent skips that step, so ensureInitialized or a getter must run first or the
 * null registry throws.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public final class ComponentLifecycleDelegate implements LifecycleHolder, SavedStateHolder, ViewModelStoreHolder {

    public LifecycleTracker lifecycleRegistry = null;
    public SavedStateManager savedStateController = null;
    public final ViewModelContainer viewModelStore;

    public ComponentLifecycleDelegate(ViewModelContainer viewModelStore) {
        this.viewModelStore = viewModelStore;
    }

    public final void handleLifecycleEvent(LifecycleTransition event) {
        lifecycleRegistry.handleEvent(event);
    }

    public final void ensureInitialized() {
        // Both objects are created together, so a non-null lifecycleRegistry means
        // savedStateController is set too.
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleTracker(this);
            savedStateController = new SavedStateManager(this);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        ensureInitialized();
        return lifecycleRegistry;
    }

    @Override
    public SavedStateStore getSavedStateRegistry() {
        ensureInitialized();
        return savedStateController.registry;
    }

    @Override
    public ViewModelContainer getViewModelStore() {
        ensureInitialized();
        return viewModelStore;
    }
}
