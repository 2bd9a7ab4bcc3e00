/*
 * Builds PrefsStore objects on demand from a lazy holder and a relay client, with the selector
 * choosing which. Every store gets the same dependencies from the client: chunk pool 0 and an
 * executor from its directory, the session store's executor passed twice, and its dispatcher as
 * the config. Only the SingletonInitializer differs between stores. Each invoke makes new stores.
 */
package unnamed;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class ServiceFactory implements Fn0 {
    public final int which;
    public final ServiceLazyHolder holder;
    public final RelayClient relayClient;

    public ServiceFactory(ServiceLazyHolder serviceLazyHolder, RelayClient relayClient, int i) {
        this.which = i;
        this.holder = serviceLazyHolder;
        this.relayClient = relayClient;
    }

    @Override
    public final Object invoke() {
        int i = this.which;
        RelayClient relayClient = this.relayClient;
        ServiceLazyHolder serviceLazyHolder = this.holder;
        switch (i) {
            case 0:
                // Selector 0 uses the primary initializer and 1 the secondary. requireNonNull
                // makes a missing pool or executor fail here with a NullPointerException, before
                // any store is built.
                return new PrefsStore((SingletonInitializer) serviceLazyHolder.lazyPrimary.getValue(), Objects.requireNonNull(((DesktopDirectory) relayClient.directory).getChunkPool(0)), Objects.requireNonNull(((DesktopDirectory) relayClient.directory).getExecutor()), Objects.requireNonNull((ExecutorService) ((RecordingSessionStore) relayClient.sessionStore).executor), Objects.requireNonNull((ExecutorService) ((RecordingSessionStore) relayClient.sessionStore).executor), (StoreConfig) relayClient.dispatcher);
            case 1:
                return new PrefsStore((SingletonInitializer) serviceLazyHolder.lazySecondary.getValue(), Objects.requireNonNull(((DesktopDirectory) relayClient.directory).getChunkPool(0)), Objects.requireNonNull(((DesktopDirectory) relayClient.directory).getExecutor()), Objects.requireNonNull((ExecutorService) ((RecordingSessionStore) relayClient.sessionStore).executor), Objects.requireNonNull((ExecutorService) ((RecordingSessionStore) relayClient.sessionStore).executor), (StoreConfig) relayClient.dispatcher);
            default:
                RecordingSessionStore recordingSessionStore = (RecordingSessionStore) relayClient.sessionStore;
                DesktopDirectory desktopDirectory = (DesktopDirectory) relayClient.directory;
                // Any other selector builds one store per entry of the keyed initializer map and
                // wraps them all in a PrefsStoreMap.
                Map map = (Map) serviceLazyHolder.lazyByKey.getValue();
                // A LinkedHashMap keeps the source map's iteration order. Its capacity comes from
                // MapCapacity.forSize applied to the source size.
                LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // The directory and session store are cast once outside the loop. The pool and
                    // executors, though, are fetched again for every entry.
                    linkedHashMap.put(entry.getKey(), new PrefsStore((SingletonInitializer) entry.getValue(), Objects.requireNonNull(desktopDirectory.getChunkPool(0)), Objects.requireNonNull(desktopDirectory.getExecutor()), Objects.requireNonNull((ExecutorService) recordingSessionStore.executor), Objects.requireNonNull((ExecutorService) recordingSessionStore.executor), (StoreConfig) relayClient.dispatcher));
                }
                return new PrefsStoreMap(linkedHashMap);
        }
    }
}
