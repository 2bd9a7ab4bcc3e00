package unnamed;
import kotlin.jvm.functions.Function0;

import ai.brironex.ui.main.BottomBarFragment;

import android.view.View;

/**
 * One listener type serves all five bottom-bar items; action picks which fragment callback runs.
 */
public final class BottomBarClickListener implements View.OnClickListener {
    public final int action;
    public final BottomBarFragment fragment;

    public BottomBarClickListener(BottomBarFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                Function0 callback = this.fragment.onFirstItemClick;
                // An unset callback makes the click a no-op.
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 1:
                {
                    Function0 callback = this.fragment.onSecondItemClick;
                    if (callback != null) {
                        callback.invoke();
                    }
                    return;
                }
            case 2:
                {
                    Function0 callback = this.fragment.onThirdItemClick;
                    if (callback != null) {
                        callback.invoke();
                    }
                    return;
                }

        }
        switch (this.action) {
            case 3: {
                Function0 callback = this.fragment.onFourthItemClick;
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            // Any action other than 0 to 3, including negative values, goes to the fifth item.
            default: {
                Function0 callback = this.fragment.onFifthItemClick;
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
        }
    }
}
