/*
 * A click that runs one action: the feedback dialog sets it on its root (index 0) and its content
 * (index 1), both with the dispatcher that hides the keyboard and clears the description's focus.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int index;

    public ActionClickListener(Function0 action, int index) {
        this.action = action;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        action.invoke();
    }
}
