/*
 * Runnable posted when a WebSocket connection attempt fails, carrying the attempt's handle and id,
 * the error, any handshake response and the completion callbacks. run first asks the ChatHub
 * whether the attempt is still current, so failures from superseded attempts are dropped without
 * side effects. An HTTP 401 response either ends the connection, when terminal is set, or launches
 * a ReconnectBlock on the hub's scope. Any other failure marks the hub failed, reports an error
 * JSON with code 400 and schedules a reconnect.
 */
package unnamed;

import okhttp3.WebSocket;
import java.util.WeakHashMap;

public final class ConnectionFailureTask implements Runnable {
    public final ChatHub socket;
    public final WebSocket connectionKey;
    public final int attemptId;
    public final Exception error;
    public final okhttp3.Response errorResponse;
    public final boolean terminal;
    public final BooleanHolder callback;
    public final kotlin.jvm.functions.Function1 failureCallback;
    public final RefreshCredentials request;
    public final boolean forceRetry;

    public ConnectionFailureTask(ChatHub socket, WebSocket connectionKey, int attemptId, Exception error, okhttp3.Response errorResponse, boolean terminal, BooleanHolder callback, kotlin.jvm.functions.Function1 failureCallback, RefreshCredentials request, boolean forceRetry) {
        this.socket = socket;
        this.connectionKey = connectionKey;
        this.attemptId = attemptId;
        this.error = error;
        this.errorResponse = errorResponse;
        this.terminal = terminal;
        this.callback = callback;
        this.failureCallback = failureCallback;
        this.request = request;
        this.forceRetry = forceRetry;
    }

    @Override
    public final void run() {
        AppUtils2 companion = ChatHub.Companion;
        ChatHub hub = this.socket;
        WebSocket key = this.connectionKey;
        int attempt = this.attemptId;
        boolean current = hub.isCurrentSocket(key, attempt);
        WeakHashMap generations = hub.socketGenerations;
        if (current) {
            Exception failure = this.error;
            String message = failure.getMessage();
            // Falls back to the exception's simple class name when it has no message.
            hub.log("failed: ".concat(message == null ? failure.getClass().getSimpleName() : message), key, attempt, failure);
            okhttp3.Response headers = this.errorResponse;
            BooleanHolder completion = this.callback;
            kotlin.jvm.functions.Function1 onFailure = this.failureCallback;
            if (headers != null && headers.code() == 401) {
                // Every 401 forgets the socket and its generation entry before deciding whether to
                // retry.
                hub.socket = null;
                generations.remove(key);
                if (this.terminal) {
                    // A terminal 401 clears reconnectEnabled and completes with code 401 without
                    // launching a retry.
                    hub.reconnectEnabled = false;
                    hub.setStatus("failed", null, false, false);
                    ChatHub.deliverOnce(completion, onFailure, ChatHub.errorJson("Authentication rejected", 401));
                    return;
                }

                // For a non-terminal 401, pendingConnect is set before the retry block is
                // launched, and the callbacks are handed on to that block instead of being
                // completed here.
                hub.pendingConnect = true;
                CoroutineLauncher.launch(hub.scope, null, null, new ReconnectBlock(this.request, attempt, hub, this.forceRetry, completion, onFailure, null), 3);
                return;
            }

            String failureMessage = failure.getMessage();
            if (failureMessage == null) {
                failureMessage = "WebSocket connection failed";
            }

            // Membership is checked again before any state changes; the status test then decides
            // whether to report and reschedule.
            if (hub.isCurrentSocket(key, attempt) && (!ObjectUtils.areEqual(hub.status, "failed") || ObjectUtils.areEqual(hub.status, "connecting"))) {
                hub.socket = null;
                generations.remove(key);
                hub.deferStatus("failed");
                ChatHub.deliverOnce(completion, onFailure, ChatHub.errorJson(failureMessage, 400));
                hub.scheduleReconnect();
                return;
            }
        }

    }
}
