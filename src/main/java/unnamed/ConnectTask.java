/*
 * Runs one attempt to open a ChatHub WebSocket, but only if the attempt is still current. It
 * checks that its generation equals the connection's and that reconnecting is enabled, then that
 * the live credentials belong to the session captured when the task was made. On success it builds
 * a signed handshake URL and headers, opens the socket with a ConnectListener carrying the same
 * callbacks, and records the socket on the connection. Every other path completes the callbacks
 * once with an error JSON.
 */
package unnamed;
import kotlin.Pair;

import kotlin.Unit;
import okhttp3.WebSocket;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import java.util.Iterator;
import java.util.Map;

public final class ConnectTask implements Function0 {
   public final int generation;
   public final ChatHub connection;
   public final RefreshCredentials sessionCallback;
   public final ChatHubEndpoint endpoint;
   public final BooleanHolder onSuccess;
   public final Function1 onError;
   public final boolean isRetry;
   public final boolean isSecure;

   public ConnectTask(int generation, ChatHubEndpoint endpoint, ChatHub connection, Function1 onError, BooleanHolder onSuccess, RefreshCredentials sessionCallback, boolean isRetry, boolean isSecure) {
      this.generation = generation;
      this.connection = connection;
      this.sessionCallback = sessionCallback;
      this.endpoint = endpoint;
      this.onSuccess = onSuccess;
      this.onError = onError;
      this.isRetry = isRetry;
      this.isSecure = isSecure;
   }

   @Override
   public final Object invoke() {
      // Read at run time, so a logout or account switch after the task was queued is caught by the
      // isSameSession check below.
      RefreshCredentials session = TokenManager.loadCredentials();
      ChatHub connection = this.connection;
      int currentGeneration = connection.generation;
      int generation = this.generation;
      BooleanHolder onSuccess = this.onSuccess;
      Function1 onError = this.onError;
      // A mismatch means the connection has moved on to another generation since this task was
      // created, so it reports "Connection superseded" with code 400 instead of connecting.
      if (generation == currentGeneration && connection.reconnectEnabled) {
         if (session != null && session.isSameSession(this.sessionCallback)) {
            AuthParams params = ChatHub.buildSignedAuth(connection, session, 1);
            String timestamp = params.timestamp;
            String auid = params.auid;
            String appId = params.appId;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            // The signature covers appId, appKey, auid, the fixed purpose "ws-handshake" and
            // timestamp, and the same timestamp value is also sent in the query.
            String signature = RequestSigner.sign(appId, params.appKey, auid, "ws-handshake", timestamp);
            String accessToken = params.accessToken;
            String deviceId = params.deviceId;
            Pair[] pairs = new Pair[]{new Pair("auid", auid), new Pair("authorization", "Bearer ".concat(accessToken)), new Pair("app_id", appId), new Pair("timestamp", timestamp), new Pair("signature", signature), new Pair("device_type", "mobile"), new Pair("device_id", deviceId)};
            // The pairs are joined with "&" in array order, and each one is formatted by
            // QueryParamEncoder.
            String query = CollectionUtils.join(ArrayUtils.toList(pairs), "&", null, null, pair -> pair.getFirst() + "=" + ChatHub.urlEncode((String) pair.getSecond()), 30);
            ChatHubEndpoint endpoint = this.endpoint;
            builder.url(endpoint.wsUrl + "?" + query);
            // Headers from buildHeaders are added in the map's iteration order.
            Iterator iterator = ChatHub.authHeaders(params).entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               builder.addHeader((String)entry.getKey(), (String)entry.getValue());
            }

            okhttp3.Request request = builder.build();
            // The listener carries this attempt's generation, callbacks, session and flags, so
            // socket events are tied to this attempt rather than to whatever the connection holds
            // later.
            ConnectListener listener = new ConnectListener(generation, endpoint, connection, onError, onSuccess, session, this.isRetry, this.isSecure);
            WebSocket socket = connection.pollClient.newWebSocket(request, listener);
            // The pending flags are cleared only after the socket exists. socketGenerations maps
            // the socket to the counter's previous value, because getAndIncrement returns the
            // value before the increment.
            connection.pendingConnect = false;
            connection.pendingGeneration = 0;
            connection.socket = socket;
            connection.socketGenerations.put(socket, connection.generationCounter.getAndIncrement());
            ChatHub.logWebSocket(generation, 8, connection, socket, "connect start endpoint=".concat(endpoint.id));
         } else {
            // A missing or changed session disables reconnecting, marks the status "failed" and
            // completes with code 401.
            connection.pendingConnect = false;
            connection.reconnectEnabled = false;
            connection.setStatus("failed", null, false, false);
            ChatHub.deliverOnce(onSuccess, onError, ChatHub.errorJson("Authentication session changed", 401));
         }
      } else {
         // Pending state is cleared only if it belongs to this generation, so a newer pending
         // attempt is left alone.
         if (connection.pendingGeneration == generation) {
            connection.pendingConnect = false;
            connection.pendingGeneration = 0;
         }

         ChatHub.deliverOnce(onSuccess, onError, ChatHub.errorJson("Connection superseded", 400));
      }

      return Unit.INSTANCE;
   }
}
