/*
 * Passes flow values to a BottomBarFragment, and caseIndex chooses how. Index 0 treats each value
 * as a BottomBarUiState and hands it to applyState. Any other index treats it as elapsed
 * milliseconds and shows it as a clock-style duration in tvRecordingDuration. Both paths finish at
 * once and return Unit without using the continuation.
 */
package unnamed;

import ai.brironex.databinding.FragmentBottomBarBinding;
import ai.brironex.ui.main.BottomBarFragment;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RecordingDurationCollector implements ValueCollector {
    public final int caseIndex;
    public final BottomBarFragment fragment;

    public RecordingDurationCollector(BottomBarFragment bottomBarFragment, int i) {
        this.caseIndex = i;
        this.fragment = bottomBarFragment;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        int i = this.caseIndex;
        kotlin.Unit unit = Unit.INSTANCE;
        BottomBarFragment bottomBarFragment = this.fragment;
        switch (i) {
            case 0:
                bottomBarFragment.applyState((BottomBarUiState) value);
                return unit;
            default:
                // Truncating division drops the sub-second part: 3,725,000 ms gives 3725 s, which
                // is 1 h, 2 min and 5 s and shows as 1:02:05; 65,000 ms has no hours and shows as
                // 1:05.
                long totalSeconds = ((Number) value).longValue() / 1000;
                long hours = totalSeconds / 3600;
                long minutes = (totalSeconds % 3600) / 60;
                long seconds = totalSeconds % 60;
                String formatElapsedSeconds = hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}, 3)) : String.format(Locale.US, "%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}, 2));
                FragmentBottomBarBinding fragmentBottomBarBinding = bottomBarFragment.binding;
                // Throws NullPointerException here if the binding is null, before any text is set.
                fragmentBottomBarBinding.getClass();
                fragmentBottomBarBinding.tvRecordingDuration.setText(formatElapsedSeconds);
                return unit;
        }
    }
}
