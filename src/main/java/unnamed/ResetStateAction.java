/*
 * A no-argument action on a SessionController, chosen by kind. Kind 1 clears the controller's
 * pending value without refreshing, while every other kind calls refresh. Each path returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import java.util.ListIterator;

public final class ResetStateAction extends Lambda implements Function0 {
    public final int kind;
    public final SessionController target;

    public ResetStateAction(SessionController target, int kind) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        kotlin.Unit unit = Unit.INSTANCE;
        SessionController sessionController = this.target;
        switch (i) {
            case 0: {
                sessionController.refresh();
                return unit;
            }
            case 1: {
                History history = sessionController.history;
                ListIterator listIterator = history.listIterator(history.getSize());
                Object previous;
                while (true) {
                    if (listIterator.hasPrevious()) {
                        previous = listIterator.previous();
                        if (((HistoryEntry) previous).active) {
                            break;
                        }
                    } else {
                        previous = null;
                        break;
                    }
                }
                HistoryEntry value = (HistoryEntry) previous;
                sessionController.pending = null;
                return unit;
            }
        }
        // Kinds other than 0 and 1 fall out of the switch and refresh, the same as kind 0.
        sessionController.refresh();
        return unit;
    }

}
