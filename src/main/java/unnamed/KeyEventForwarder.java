/*
 * Lets a DialogBase serve as a KeyEventDispatcher by handing each key event to its
 * superDispatchKeyEvent and returning that result.
 */
package unnamed;
import androidx.core.view.KeyEventDispatcher;

import android.view.KeyEvent;

public final class KeyEventForwarder implements KeyEventDispatcher {
    public final DialogBase dispatcher;

    public KeyEventForwarder(DialogBase dialogBase) {
        this.dispatcher = dialogBase;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return this.dispatcher.superDispatchKeyEvent(keyEvent);
    }
}
