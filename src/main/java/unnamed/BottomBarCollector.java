/*
 * Receives flow values for a BottomBarFragment and routes them by type: 0 passes a RecordingState
 * on, 1 shows an elapsed time, and any other type updates the highlights badge.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import ai.brironex.ui.main.BottomBarFragment;

import android.widget.ImageView;
import androidx.core.view.ViewCompat;

import java.util.Arrays;
import java.util.Locale;
import java.util.WeakHashMap;

import kotlin.coroutines.Continuation;

public final class BottomBarCollector implements FlowCollector {
    public final int type;
    public final BottomBarFragment fragment;

    public BottomBarCollector(BottomBarFragment bottomBarFragment, int i) {
        this.type = i;
        this.fragment = bottomBarFragment;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        int i = this.type;
        Unit unit = Unit.INSTANCE;
        BottomBarFragment bottomBarFragment = this.fragment;
        switch (i) {
            case 0:
                bottomBarFragment.onRecordingStateChanged((RecordingState) obj);
                return unit;
            case 1:
                // Milliseconds are cut to whole seconds, then split into minutes and seconds:
                // 125000 becomes 125, shown as 02:05. Minutes are not capped, so 6000000 shows as
                // 100:00.
                long seconds = ((Number) obj).longValue() / 1000;
                String str = String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(seconds / 60), Long.valueOf(seconds % 60)}, 2));
                bottomBarFragment.binding.tvRecordingDuration.setText(str);
                return unit;
            default:
                int intValue = ((Number) obj).intValue();
                Integer count = Integer.valueOf(intValue);
                // Zero or negative counts become null, which blanks the text, hides the badge with
                // GONE and is also passed on to the ViewStyler call.
                if (count.intValue() <= 0) {
                    count = null;
                }
                String countText = count != null ? count.toString() : null;
                bottomBarFragment.binding.highlightsCount.setText(countText);
                bottomBarFragment.binding.highlightsCount.setVisibility(countText == null ? 8 : 0);
                ImageView imageView = bottomBarFragment.binding.btnViewHighlights;
                ViewCompat.setStateDescription(imageView, countText);
                return unit;
        }
    }
}
