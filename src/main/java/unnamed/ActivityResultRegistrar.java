/*
 * When executed, registers an activity-result contract and callback for a fragment and stores the
 * returned launcher in a shared AtomicReference.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicReference;

public final class ActivityResultRegistrar extends Action {
    public final AnchorInfo callback;
    public final LookupInfo contract;
    public final AtomicReference launcherRef;
    public final Fragment activity;
    public final RegistryProvider registry;

    public ActivityResultRegistrar(Fragment fragment, RegistryProvider registryProvider, AtomicReference atomicReference, LookupInfo lookupInfo, AnchorInfo anchorInfo) {
        this.activity = fragment;
        this.registry = registryProvider;
        this.launcherRef = atomicReference;
        this.contract = lookupInfo;
        this.callback = anchorInfo;
    }

    @Override
    public final void execute() {
        Fragment fragment = this.activity;
        String key = fragment.generateActivityResultKey();
        // The key comes from the fragment, and the registry comes from applying the provider to
        // null. Whoever holds launcherRef can launch through it only after this has run.
        this.launcherRef.set(((ResultRegistry) this.registry.apply(null)).register(key, fragment, this.contract, this.callback));
    }
}
