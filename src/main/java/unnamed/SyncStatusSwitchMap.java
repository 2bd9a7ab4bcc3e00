/*
 * Builds, once when the class loads, a lookup table from SyncStatus ordinals to the case numbers 1
 * through 4 for NotSync, Syncing, Synced and Failed; this table is what the public array holds.
 * Each store sits in its own try block, so a missing enum constant leaves that slot at 0 instead
 * of failing class initialization.
 */
package unnamed;

import ai.brironex.data.model.SyncStatus;

public abstract class SyncStatusSwitchMap {
    public static final int[] $SwitchMap$unnamed$SyncStage;

    static {
        int[] stageMap = new int[SyncStatus.values().length];
        try {
            stageMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        // The table is sized by the number of SyncStatus constants, so every ordinal can index it;
        // any status not listed stays 0.
        int[] statusMap = new int[SyncStatus.values().length];
        try {
            statusMap[SyncStatus.NotSync.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[SyncStatus.Syncing.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[SyncStatus.Synced.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            statusMap[SyncStatus.Failed.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$SyncStage = statusMap;
    }
}
