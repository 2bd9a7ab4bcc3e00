/*
 * The listeners of the chat hub's status: each one (keyed by its owner, such as a web page's
 * bridge) gets the event name and the JSON payload (ChatHub.notifyStatusListeners). start marks
 * the registry as serving a connected hub; update keeps which of them are visible now.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ListenerRegistry {
    public final LinkedHashMap listeners = new LinkedHashMap<>();
    public boolean started;
    public final LinkedHashSet visible = new LinkedHashSet<>();

    public final synchronized void start() {
        started = true;
    }

    /** A listener's page was shown or hidden (NativeBridge.setVisible). */
    public final synchronized void update(Object listener, boolean isVisible) {
        if (isVisible) {
            visible.add(listener);
        } else {
            visible.remove(listener);
        }
    }
}
