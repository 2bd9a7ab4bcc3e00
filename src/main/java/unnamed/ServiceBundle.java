/*
 * Bundles the callback executor, config holder and local store fixed at construction with a sync
 * listener that may be set later.
 */
package unnamed;

public final class ServiceBundle {
    public final CallbackExecutor callbackExecutor;
    public final ConfigHolder configHolder;
    public final LocalStore localStore;
    /**
     * Starts null until a listener is assigned.
     */
    public SyncListener syncListener = null;

    public ServiceBundle(CallbackExecutor callbackExecutor, ConfigHolder configHolder, LocalStore localStore) {
        this.callbackExecutor = callbackExecutor;
        this.configHolder = configHolder;
        this.localStore = localStore;
    }
}
