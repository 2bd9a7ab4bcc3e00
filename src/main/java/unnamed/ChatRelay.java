/*
 * A desktop relay bound to the chat hub (ChatHub.desktopRelay): it takes the bridge's chat calls
 * under an action name ("models", "sessions", "send", "upload", "cancel", "unsupported", ...) and
 * answers them in the hub's envelope, and reports its own connection status.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import org.json.JSONObject;

public interface ChatRelay {
    void forward(String action, JSONObject data, Function1 callback);

    String statusJson();
}
