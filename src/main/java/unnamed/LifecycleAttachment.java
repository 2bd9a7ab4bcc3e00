/*
 * Ties a saved-state entry to a lifecycle. attach registers this object as an observer of the
 * lifecycle and passes the key and the registry's provider to the saved-state registry's c method.
 * On ON_DESTROY the attached flag is cleared and the observer removed, so the object can be
 * attached again afterwards.
 */
package unnamed;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;
import androidx.lifecycle.LifecycleOwner;
public final class LifecycleAttachment implements LifecycleEventObserver {
    public final String key;
    public final SavedStateHandle registry;
    public boolean attached = false;

    public LifecycleAttachment(String key, SavedStateHandle logger8) {
        key.getClass();
        this.key = key;
        this.registry = logger8;
    }

    public final void attach(Lifecycle lifecycle, SavedStateRegistry savedStateRegistry) {
        savedStateRegistry.getClass();
        lifecycle.getClass();
        // A second attach before destroy fails the state check instead of registering twice.
        if (this.attached) {
            Logger2.failState("Already attached to lifecycleOwner");
            return;
        }
        this.attached = true;
        lifecycle.addObserver(this);
        savedStateRegistry.registerSavedStateProvider(this.key, this.registry.savedStateProvider());
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.attached = false;
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }
}
