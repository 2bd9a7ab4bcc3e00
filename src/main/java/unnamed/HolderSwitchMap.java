/*
 * The case number that the note card's sync row gives each SyncStatus: not synced and syncing
 * (1, 2) look alike, synced (3) depends on its delivery, failed is 4.
 */
package unnamed;

import ai.brironex.data.model.SyncStatus;

public final class HolderSwitchMap {
    public static final int[] syncStatusOrder = new int[SyncStatus.values().length];

    static {
        syncStatusOrder[SyncStatus.NotSync.ordinal()] = 1;
        syncStatusOrder[SyncStatus.Syncing.ordinal()] = 2;
        syncStatusOrder[SyncStatus.Synced.ordinal()] = 3;
        syncStatusOrder[SyncStatus.Failed.ordinal()] = 4;
    }

    private HolderSwitchMap() {
    }
}
