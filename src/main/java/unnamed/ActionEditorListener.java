/*
 * The feedback description's editor action (the keyboard's action key): runs the dialog's
 * dispatcher, which hides the keyboard and clears the field's focus, and consumes the action.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class ActionEditorListener implements TextView.OnEditorActionListener {
    public final Function0 action;

    public ActionEditorListener(Function0 action) {
        this.action = action;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        action.invoke();
        return true;
    }
}
