/*
 * Runnable around a NoArgFunction. Every index value, including 0 to 4, falls through to a single
 * invoke of the action, and the result is discarded.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
public final class ActionRunnable implements Runnable {
    public final int index;
    public final Function0 action;

    public ActionRunnable(int index, Function0 action) {
        this.index = index;
        this.action = action;
    }

    public final void run() {
        int index = this.index;
        var action = this.action;
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                action.invoke();
        }
    }
}
