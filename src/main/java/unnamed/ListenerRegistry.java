/*
 * The listeners of the chat hub's status: each one (keyed by its owner, such as a web page's
 * bridge) gets the event name and the JSON payload (ChatHub.notifyStatusListeners). start marks
 * the registry as serving a connected hub.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ListenerRegistry {
    public final LinkedHashMap listeners = new LinkedHashMap<>();
    public boolean started;

    public final synchronized void start() {
        started = true;
    }
}
