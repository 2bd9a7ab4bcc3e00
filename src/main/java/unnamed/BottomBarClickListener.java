/*
 * Forwards a bottom-bar tap to one of the fragment's optional no-argument callbacks, chosen by the
 * integer fixed at construction. onClick asks the fragment for the callback on every tap. A
 * callback set or replaced after the listener is attached is therefore used on the next tap, and a
 * null callback makes the tap do nothing.
 */
package unnamed;
import kotlin.jvm.functions.Function0;

import ai.brironex.ui.main.BottomBarFragment;

import android.view.View;

/**
 * One listener type serves all seven bottom-bar buttons; action picks which fragment callback runs.
 */
public final class BottomBarClickListener implements View.OnClickListener {
    /**
     * Codes in use: 0 enable highlights, 1 disable highlights, 2 capture, 3 record, 5 pause, 6
     * stop; every other value reaches the note callback.
     */
    public final int action;
    public final BottomBarFragment fragment;

    public BottomBarClickListener(BottomBarFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Values 0 to 2 are handled here and return; any other value matches no case and drops
        // through to the second switch, so for example 5 skips this block and runs the pause
        // callback below.
        switch (this.action) {
            case 0: {
                Function0 callback = this.fragment.getOnEnableHighlights();
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 1:
                {
                    Function0 callback = this.fragment.getOnDisableHighlights();
                    if (callback != null) {
                        callback.invoke();
                    }
                    return;
                }
            case 2:
                {
                    Function0 callback = this.fragment.getOnCaptureClick();
                    if (callback != null) {
                        callback.invoke();
                    }
                    return;
                }

        }
        switch (this.action) {
            case 3: {
                Function0 callback = this.fragment.getOnRecordClick();
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 5: {
                Function0 callback = this.fragment.getOnPauseClick();
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 6: {
                Function0 callback = this.fragment.getOnStopClick();
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            // Any other action, 4 (the note button) among them, goes to the note callback.
            default: {
                Function0 callback = this.fragment.getOnNoteClick();
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
        }
    }
}
