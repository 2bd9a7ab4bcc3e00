/*
 * Builds static ordinal-to-case tables used to switch over enum values: each table is indexed by a
 * constant's ordinal and holds a case number from 1 upward, with 0 for constants not listed. Of
 * the tables built, only two are kept, in the public fields. Each assignment sits in its own try
 * block that catches `NoSuchFieldError`, so if a named constant is missing at run time its slot
 * stays 0 and later entries are still filled.
 */
package unnamed;

import ai.brironex.data.model.SyncStatus;

public abstract class EnumSwitchMap {

    /**
     * Holds the table whose slots 3 and 4 are set to 1 and 2; every other ordinal reads 0.
     */
    public static final int[] $SwitchMap$unnamed$ContentKind;

    /**
     * Maps `NotSync`, `Failed`, `Syncing` and `Synced` to 1 through 4 by their actual ordinals, so
     * a switch on `table[status.ordinal()]` with case 4 handles `Synced` however the enum is
     * ordered.
     */
    public static final int[] $SwitchMap$ai$brironex$data$model$SyncStatus;

    static {
        int[] iArr = new int[ContentKind.values().length];
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[4] = 4;
        } catch (NoSuchFieldError unused) {
        }
        int[] iArr2 = new int[ActionType.values().length];
        try {
            iArr2[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[3] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[4] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[5] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr2[6] = 7;
        } catch (NoSuchFieldError unused) {
        }
        int[] iArr3 = new int[LayoutMode.values().length];
        try {
            iArr3[1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr3[2] = 2;
        } catch (NoSuchFieldError unused) {
        }
        int[] iArr4 = new int[LoadState.values().length];
        try {
            iArr4[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr4[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr4[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr4[3] = 4;
        } catch (NoSuchFieldError unused) {
        }
        int[] iArr5 = new int[WebEvent.values().length];
        try {
            iArr5[3] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr5[4] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$unnamed$ContentKind = iArr5;
        int[] iArr6 = new int[SyncStatus.values().length];
        try {
            iArr6[SyncStatus.NotSync.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr6[SyncStatus.Failed.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr6[SyncStatus.Syncing.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr6[SyncStatus.Synced.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$ai$brironex$data$model$SyncStatus = iArr6;
        int[] iArr7 = new int[PanelType.values().length];
        try {
            iArr7[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr7[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr7[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr7[3] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr7[4] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr7[5] = 6;
        } catch (NoSuchFieldError unused) {
        }
    }
}
