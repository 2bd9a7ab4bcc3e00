/*
 * The listener of one chat hub websocket attempt (ConnectTask opens it): only while its socket is
 * the hub's current one does it act. Open: the hub is connected, the backoff starts over and the
 * caller hears once. A message is handled by DeviceStatusUpdater (device events, the realtime
 * event cache, the status listeners) on the main thread, after the open. A failure is handled by
 * ConnectionFailureTask on the main thread (a 401 is retried once, after a token recovery, then
 * final); a socket closed by the hub is dropped and a reconnect scheduled.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class ConnectListener extends WebSocketListener {
    public final int generation;
    public final ChatHubEndpoint endpoint;
    public final ChatHub hub;
    public final Function1 onError;
    public final BooleanHolder onSuccess;
    public final RefreshCredentials session;
    public final boolean isRetry;
    public final boolean isSecure;

    public ConnectListener(int generation, ChatHubEndpoint endpoint, ChatHub hub, Function1 onError, BooleanHolder onSuccess,
            RefreshCredentials session, boolean isRetry, boolean isSecure) {
        this.generation = generation;
        this.endpoint = endpoint;
        this.hub = hub;
        this.onError = onError;
        this.onSuccess = onSuccess;
        this.session = session;
        this.isRetry = isRetry;
        this.isSecure = isSecure;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        hub.runOnMain(() -> {
            if (hub.isCurrentSocket(webSocket, generation)) {
                hub.reconnectDelay = 1000L;
                hub.log("open endpoint=" + endpoint.id, webSocket, generation, null);
                hub.setStatus("connected", endpoint, isSecure, isRetry);
                ChatHub.deliverOnce(onSuccess, onError, ChatHub.successJson(
                        MapsKt.mapOf(new Pair("status", "connected"), new Pair("endpoint", endpoint.id))));
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        hub.mainHandler.post(new DeviceStatusUpdater(hub, webSocket, generation, text, session));
    }

    /** The hub closes the socket: the close is answered, after which the socket reports onClosed. */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        hub.runOnMain(() -> {
            if (hub.isCurrentSocket(webSocket, generation)) {
                hub.log("closed code=" + code, webSocket, generation, null);
                hub.socket = null;
                hub.socketGenerations.remove(webSocket);
                hub.deferStatus("connecting");
                hub.scheduleReconnect();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Exception error = t instanceof Exception ? (Exception) t : new Exception(t);
        hub.mainHandler.post(new ConnectionFailureTask(hub, webSocket, generation, error, response, isRetry, onSuccess,
                onError, session, isSecure));
    }
}
