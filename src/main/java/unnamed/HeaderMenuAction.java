/*
 * Serves as the callback for two menus of the main header fragment, chosen by type. With type 0
 * the argument is a popup menu item, and its id selects which of the fragment's click handlers to
 * run. With any other type the argument is a ToolMode, passed on to the fragment's tool-mode
 * listener. Handlers are read from the fragment each time the callback runs, and a null handler is
 * skipped. The unit value is always returned.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;
import ai.brironex.ui.main.MainHeaderFragment;

public final class HeaderMenuAction implements Function1 {
    public final int type;
    public final MainHeaderFragment fragment;

    public HeaderMenuAction(MainHeaderFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object arg) {
        int type = this.type;
        kotlin.Unit unit = Unit.INSTANCE;
        MainHeaderFragment fragment = this.fragment;

        // Case 0 breaks out to the id dispatch below, while the default branch returns right away.
        switch (type) {
            case 0:
                break;

            default:
                ToolMode item = (ToolMode) arg;
                // Calling getClass() here works as a null check and throws NullPointerException
                // for a null argument.
                item.getClass();
                ChannelConfig listener = fragment.onToolModeSelected;
                if (listener != null) {
                    listener.invoke(item);
                }
                return unit;
        }
        arg.getClass();
        String id = ((PopMenuItem) arg).id;
        Function0 action;
        // A String switch throws on a null id, and an id that matches no case runs nothing.
        switch (id) {
            case "connectors":
                action = fragment.onConnectorsClick;
                if (action != null) {
                    action.invoke();
                }
                break;
            case "settings":
                action = fragment.onSettingsClick;
                if (action != null) {
                    action.invoke();
                }
                break;
            case "accounts":
                action = fragment.onAccountsClick;
                if (action != null) {
                    action.invoke();
                }
                break;
            case "unbind":
                // The unbind handler has a different type from the other handlers but is called
                // the same way when it is not null.
                CallableAdapter unbindAction = fragment.onUnbindClick;
                if (unbindAction != null) {
                    unbindAction.invoke();
                }
                break;
            case "about":
                action = fragment.onAboutClick;
                if (action != null) {
                    action.invoke();
                }
                break;
            case "feedback":
                action = fragment.onFeedbackClick;
                if (action != null) {
                    action.invoke();
                }
                break;
        }

        return unit;
    }
}
