/*
 * Work the bridge queues on the chat hub's main thread (ChatHub.runOnMain), chosen by kind: 0
 * registers the page's listener of hub events, 1 cancels a streamed answer.
 */
package unnamed;

import ai.brironex.ui.editor.NativeBridge;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatHubTask implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ChatHubTask(ChatHub hub, NativeBridge bridge, Function2 callback, int kind) {
        this.kind = kind;
        this.first = hub;
        this.second = bridge;
        this.third = callback;
    }

    public ChatHubTask(Function1 callback, ChatHub hub, JSONObject data, int kind, boolean unused) {
        this.kind = kind;
        this.first = hub;
        this.second = callback;
        this.third = data;
    }

    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0:
                    {
                        ChatHub chatHub = (ChatHub) first;
                        NativeBridge bridge = (NativeBridge) second;
                        Function2 callback = (Function2) third;
                        // put replaces any callback already registered for the same bridge. Unless
                        // the status is "idle", the new callback receives the current
                        // status at once as JSON with a status key. The endpoint key is added only
                        // when the connection has an endpoint.
                        ListenerRegistry registry = chatHub.statusListeners;
                        registry.listeners.put(bridge, callback);
                        if (!Intrinsics.areEqual(chatHub.status, "idle")) {
                            JSONObject object = new JSONObject().put("status", chatHub.status);
                            ChatHubEndpoint endpoint = chatHub.endpointSelector.selected;
                            if (endpoint != null) {
                                object.put("endpoint", endpoint.id);
                            }
                            String payload = object.toString();
                            callback.invoke("onChatHubStatusChange", payload);
                        }
                        return Unit.INSTANCE;
                    }
                default:
                    {
                        Function1 callback = (Function1) second;
                        ChatHub chatHub = (ChatHub) first;
                        JSONObject object = (JSONObject) third;
                        // optString does not throw on a missing key, so a cancel command is still
                        // built and sent. ChatHub.resumeSession does the same for resume with session_id.
                        String requestId = object.optString("request_id");
                        callback.invoke(chatHub.command("cancel", "request_id", requestId));
                        return Unit.INSTANCE;
                    }
            }
        } catch (JSONException thrown) {
            throw new IllegalStateException(thrown);
        }
    }
}
