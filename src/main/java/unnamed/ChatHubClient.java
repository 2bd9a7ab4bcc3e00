/*
 * Client for a chat hub service, reached through authenticated HTTP requests and a long-lived
 * connection. Before any request runs, withEndpoint picks one endpoint from the candidate list by
 * probing each one with two GET requests to /v1/chat/devices. Callers that arrive during selection
 * wait in pendingCallbacks. Connection state (status, socket, generation, reconnect and timeout
 * tasks) is changed on the main looper: connect and disconnect repost themselves there when called
 * from another thread. Status changes reach the listener as JSON, and callers get JSON envelopes
 * built by successResponse and errorResponse.
 */
package unnamed;
import kotlin.collections.MapsKt;
import okhttp3.OkHttpClient;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mmkv.MMKV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatHubClient {
    public static volatile ChatHubClient instance;
    public static final SharedCache sharedCache = new SharedCache(5);
    /**
     * Volatile because withEndpoint reads it without holding the lock. Null means no endpoint has
     * been chosen yet, so callers are queued instead of run.
     */
    public volatile HubEndpoint currentEndpoint;
    /**
     * Guarded by lock. It is true while a probe round runs, so later callers only enqueue and do
     * not start a second round.
     */
    public boolean selecting;
    public HubSocket socket;
    public boolean connecting;
    /**
     * Generation of the connect attempt in flight. disconnect resets it to 0.
     */
    public int connectGeneration;
    public boolean shouldReconnect;
    /**
     * Incremented by each connect. isCurrentSocket compares against it, so events from a socket
     * opened by an earlier attempt no longer count as current.
     */
    public int generation;
    /**
     * The task handles are kept so they can be removed from mainHandler before being replaced and
     * on disconnect. Otherwise a stale timer could fire after the state it was scheduled for has
     * gone.
     */
    public ChatHubTask reconnectTask;
    public DelayedAction statusTask;
    public ChatHubTask connectTimeoutTask;
    public ChatHubListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OkHttpClient httpClient;
    public final OkHttpClient pollClient;
    public final OkHttpClient probeClient;
    public final List endpoints;
    public final HubEndpoint defaultEndpoint;
    /**
     * Guards selecting and pendingCallbacks, which can be touched from any thread that calls
     * withEndpoint.
     */
    public final Object lock;
    public final ArrayList pendingCallbacks;
    public String status;
    /**
     * Starts at 1000 ms and doubles on each scheduleReconnect, up to 30000 ms.
     * scheduleStatusChange also reads it.
     */
    public long reconnectDelayMs;
    /**
     * Maps each socket to an Integer that logSocket prints. The weak keys let entries for dropped
     * sockets disappear without explicit removal.
     */
    public final WeakHashMap socketGenerations;
    public final AtomicInteger generationCounter;
    /**
     * Keyed by string and holding PendingRequest values with a createdAt time. evictStaleProbes
     * trims entries past five minutes, and disconnect clears all of them.
     */
    public final LinkedHashMap pendingRequests;
    public long sequence;
    public final MimeType jsonMediaType;
    public final LatencyTracker probeLatencyTracker;
    public final LatencyTracker ackLatencyTracker;

    public ChatHubClient() {
        // General request client with 30-second connect, read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        httpClient = builder.build();
        // A read timeout of 0 disables read timeouts in OkHttp, so a connection that stays idle is
        // not cut off. The 10-second pings keep it alive instead.
        OkHttpClient.Builder pollBuilder = new OkHttpClient.Builder();
        pollBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        pollBuilder.readTimeout(0L, TimeUnit.SECONDS);
        pollBuilder.pingInterval(10L, TimeUnit.SECONDS);
        pollClient = pollBuilder.build();
        // Three-second limits, so an unreachable endpoint fails its probe quickly instead of
        // holding up endpoint selection.
        OkHttpClient.Builder probeBuilder = new OkHttpClient.Builder();
        probeBuilder.connectTimeout(3L, TimeUnit.SECONDS);
        probeBuilder.readTimeout(3L, TimeUnit.SECONDS);
        probeBuilder.writeTimeout(3L, TimeUnit.SECONDS);
        probeClient = probeBuilder.build();
        endpoints = HubEndpoints.candidates;
        defaultEndpoint = HubEndpoints.defaultEndpoint;
        lock = new Object();
        pendingCallbacks = new ArrayList<>();
        status = "idle";
        reconnectDelayMs = 1000L;
        socketGenerations = new WeakHashMap<>();
        generationCounter = new AtomicInteger(1);
        pendingRequests = new LinkedHashMap<>();
        sequence = 1L;
        Pattern mimePattern = MimeType.PATTERN;
        jsonMediaType = MediaTypes.parseMimeType("application/json; charset=utf-8");
        probeLatencyTracker = new LatencyTracker();
        ackLatencyTracker = new LatencyTracker();
    }

    /**
     * Wraps data as {"code":200,"status":"success","data":...}. JSON errors are rethrown unchecked
     * through sneakyThrow.
     */
    public static String successResponse(Object data) {
        try {
            String jSONObject = new JSONObject().put("code", 200).put("status", "success").put("data", DatabaseHelper.toJson(data)).toString();
            return jSONObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs after each probe attempt. withEndpoint starts at attempt 1, so each endpoint is probed
     * exactly twice into the same latencies list before the callback fires.
     */
    public static final void finishEndpointProbe(ChatHubClient chatHubClient, HubEndpoint endpoint, Map map, int i, ArrayList arrayList, ChatHubLambda chatHubLambda) {
        // Example: attempt 1 enqueues attempt 2. Attempt 2 falls through and reports the minimum,
        // so latencies [120, 85] report 85.
        if (i < 2) {
            chatHubClient.probeEndpoint(endpoint, map, i + 1, arrayList, chatHubLambda);
            return;
        }
        // l is null when minOrNull finds no value. The callback then receives null, which marks
        // this endpoint as exhausted.
        Long l = (Long) ListMerger.minOrNull(arrayList);
        if (l == null) {
            AppLog.logger.w(FormatHelper.concat("Chat hub endpoint probe exhausted endpoint=", endpoint.name, " attempts=2"));
        } else {
            AppLog.logger.i("Chat hub endpoint probe best endpoint=" + endpoint.name + " latencyMs=" + l + " attempts=2");
        }
        chatHubLambda.invoke(l);
    }

    /**
     * Builds a JSON array string [auid, session_id, message_id, artifact_id], for example
     * ["u1","s1","m1","a1"]. Returns null when auid is absent or blank, and Errors.fail is called
     * when storage is uninitialized.
     */
    public static String artifactKey(JSONObject body) {
        MMKV storage = AuthStore.storage;
        if (storage != null) {
            String strDecodeString = storage.decodeString("auid");
            if (strDecodeString != null) {
                if (StringUtils.isBlank(strDecodeString)) {
                    strDecodeString = null;
                }
                // optString yields "" for absent keys, so the key is still built when body lacks
                // an id. resolveArtifactSource rejects blank ids before calling this.
                if (strDecodeString != null) {
                    return new JSONArray(ListUtils.listOf(new String[]{strDecodeString, body.optString("session_id"),
                            body.optString("message_id"), body.optString("artifact_id")})).toString();
                }
            }
            return null;
        }
        Errors.fail("SecureStorage not initialized. Call init() first.");
        return null;
    }

    /**
     * Returns null unless app_id, app_key, auid and access_token are all stored and non-blank.
     */
    public static AuthInfo buildAuth(ChatHubClient chatHubClient) {
        // Each call gets a fresh request id and the current millisecond timestamp, so every
        // signature covers different input.
        String string = UUID.randomUUID().toString();
        String strDecodeString = AuthStore.requireStorage().decodeString("app_id");
        String strDecodeString2 = AuthStore.requireStorage().decodeString("app_key");
        String strDecodeString3 = AuthStore.requireStorage().decodeString("auid");
        String strDecodeString4 = AuthStore.requireStorage().decodeString("access_token");
        if (strDecodeString != null && !StringUtils.isBlank(strDecodeString) && strDecodeString2 != null && !StringUtils.isBlank(strDecodeString2) && strDecodeString3 != null && !StringUtils.isBlank(strDecodeString3) && strDecodeString4 != null && !StringUtils.isBlank(strDecodeString4)) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            return new AuthInfo(strDecodeString, strDecodeString2, strDecodeString3, strDecodeString4, timestamp, string, ExecutorHolder.sign(strDecodeString, strDecodeString2, strDecodeString3, string, timestamp));
        }
        return null;
    }

    /**
     * Sets done before invoking, so a second completion, including one triggered from inside the
     * callback itself, is ignored.
     */
    public static final void completeOnce(CompletionFlag completionFlag, ThrowableCallback throwableCallback, String str) {
        if (completionFlag.done) {
            return;
        }
        completionFlag.done = true;
        throwableCallback.invoke(str);
    }

    /**
     * Form encoding turns spaces into '+' and '/' into %2F. resolveArtifactSource then rewrites
     * '+' to %20 for path segments.
     */
    public static String urlEncode(String query) throws UnsupportedEncodingException {
        String strEncode = URLEncoder.encode(query, "UTF-8");
        return strEncode;
    }

    /**
     * Enqueues asynchronously on httpClient. The response is handled by HubResponseCallback, which
     * is given the endpoint, client, callback and request.
     */
    public static void executeRequest(HubEndpoint endpoint, ChatHubClient chatHubClient, ThrowableCallback throwableCallback, HubRequest request) {
        OkHttpClient httpClient = chatHubClient.httpClient;
        httpClient.newCall(request).enqueue(new HubResponseCallback(endpoint, chatHubClient, throwableCallback, request));
    }

    /**
     * Failure envelope carrying the given code, status "failed", empty data and the message. For
     * example, errorResponse("Auth info incomplete", 400) gives code 400.
     */
    public static String errorResponse(String message, int status) {
        try {
            JSONObject jSONObjectPut = new JSONObject().put("code", status).put("status", "failed").put("data", DatabaseHelper.toJson(MapsKt.emptyMap()));
            jSONObjectPut.put("message", message);
            String jSONObject = jSONObjectPut.toString();
            return jSONObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * JSON array string [auid, desktop_id, item_id], used as the key into probeLatencyTracker by
     * readLibrary.
     */
    public static String deviceKey(JSONObject body) {
        MMKV storage = AuthStore.storage;
        if (storage != null) {
            List listV = ListUtils.listOf(new String[]{storage.decodeString("auid"), body.optString("desktop_id"),
                    body.optString("item_id")});
            String str = new JSONArray(listV).toString();
            return str;
        }
        Errors.fail("SecureStorage not initialized. Call init() first.");
        return null;
    }

    /**
     * Bit value 2 in flags swaps in the current socket. disconnect passes 8 (bit clear) and keeps
     * its own socket. scheduleReconnect passes 10 (bit set), so its null becomes the current
     * socket.
     */
    public static void logWebSocketEvent(int socketGeneration, int flags, ChatHubClient chatHubClient, HubSocket webSocket, String str) {
        if ((flags & 2) != 0) {
            webSocket = chatHubClient.socket;
        }
        chatHubClient.logSocket(str, webSocket, socketGeneration, null);
    }

    /**
     * Defers the callback until withEndpoint has an endpoint, wrapping it in EndpointCallback.
     */
    public final void runWhenConnected(ThrowableCallback callback) {
        withEndpoint(new EndpointCallback(callback));
    }

    /**
     * Returns the AppID, AUID, Timestamp, RequestID, Signature, Bearer Authorization and
     * X-Device-ID headers built from buildAuth.
     */
    public final Map buildAuthHeaders() {
        AuthInfo auth = buildAuth(this);
        // With incomplete credentials, requests go out with no auth headers at all instead of
        // failing here.
        if (auth == null) {
            return MapsKt.emptyMap();
        }
        EventParam eventParam = new EventParam("AppID", auth.appId);
        EventParam eventParam2 = new EventParam("AUID", auth.auid);
        EventParam eventParam3 = new EventParam("Timestamp", auth.timestamp);
        EventParam eventParam4 = new EventParam("RequestID", auth.requestId);
        EventParam eventParam5 = new EventParam("Signature", auth.signature);
        EventParam eventParam6 = new EventParam("Authorization", FormatHelper.concat("Bearer ", auth.accessToken));
        MMKV storage = AuthStore.storage;
        if (storage != null) {
            String deviceId = storage.decodeString("mobile_device_id");
            // The device id is generated once as "android-mobile-" plus a UUID and stored. Later
            // calls read the same value, so it stays stable across requests.
            if (deviceId == null || StringUtils.isBlank(deviceId)) {
                deviceId = "android-mobile-" + UUID.randomUUID();
                MMKV storage2 = AuthStore.storage;
                if (storage2 == null) {
                    Errors.fail("SecureStorage not initialized. Call init() first.");
                    return null;
                }
                storage2.encode("mobile_device_id", deviceId);
            }
            return MapUtils.mapOf(eventParam, eventParam2, eventParam3, eventParam4, eventParam5, eventParam6, new EventParam("X-Device-ID", deviceId));
        }
        Errors.fail("SecureStorage not initialized. Call init() first.");
        return null;
    }

    /**
     * Opens or reuses the hub connection and reports the result to callback as a JSON envelope.
     */
    public final void connect(boolean isReconnect, ThrowableCallback callback) {
        try {
            // The state fields are not synchronized, so all work happens on the main thread. Calls
            // from other threads are reposted with the same arguments.
            if (!ObjectChecks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                mainHandler.post(() -> connect(isReconnect, callback));
                return;
            }
            // When already connected or connecting and a socket or attempt exists, it answers
            // success with the current status and endpoint instead of opening a second connection.
            if ((ObjectChecks.areEqual(status, "connected") || ObjectChecks.areEqual(status, "connecting")) && (socket != null || connecting)) {
                JSONObject put = new JSONObject().put("status", status);
                HubEndpoint endpoint = currentEndpoint;
                if (endpoint != null) {
                    put.put("endpoint", endpoint.name);
                }
                callback.invoke(successResponse(put));
                return;
            }
            // Missing credentials set status to "failed" and answer 400 before any reconnect state
            // is touched.
            AuthInfo auth = buildAuth(this);
            if (auth == null) {
                updateStatus("failed", null, false, false);
                callback.invoke(errorResponse("Auth info incomplete", 400));
                return;
            }
            // Turns on automatic reconnection, which scheduleReconnect requires.
            shouldReconnect = true;
            // Cancels a pending timeout and reconnect, so neither fires against this new attempt.
            if (connectTimeoutTask != null) {
                mainHandler.removeCallbacks(connectTimeoutTask);
            }
            connectTimeoutTask = null;
            if (reconnectTask != null) {
                mainHandler.removeCallbacks(reconnectTask);
            }
            reconnectTask = null;
            // The new generation is shared by generation and connectGeneration and passed to
            // ConnectAttempt. Work from earlier attempts then no longer matches.
            int i = generation + 1;
            generation = i;
            connecting = true;
            connectGeneration = i;
            // Only the reconnect path announces "connecting" here.
            if (isReconnect) {
                updateStatus("connecting", null, false, false);
            }
            // A fresh CompletionFlag per attempt, the flag type that completeOnce checks and sets.
            CompletionFlag completionFlag = new CompletionFlag();
            withEndpoint(new ConnectAttempt(this, i, auth, completionFlag, callback, isReconnect));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stops the connection and all timers, and disables reconnection.
     */
    public final void disconnect() {
        // Off the main thread it posts a ChatHubTask and returns, so the teardown runs on the main
        // looper.
        if (!ObjectChecks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            mainHandler.post(new ChatHubTask(this, 1));
            return;
        }
        // Cleared first, so any later scheduleReconnect returns without scheduling anything.
        shouldReconnect = false;
        connecting = false;
        connectGeneration = 0;
        if (reconnectTask != null) {
            mainHandler.removeCallbacks(reconnectTask);
        }
        reconnectTask = null;
        if (statusTask != null) {
            mainHandler.removeCallbacks(statusTask);
        }
        statusTask = null;
        if (connectTimeoutTask != null) {
            mainHandler.removeCallbacks(connectTimeoutTask);
        }
        connectTimeoutTask = null;
        HubSocket hubSocket = socket;
        if (hubSocket != null) {
            logWebSocketEvent(generation, 8, this, hubSocket, "disconnect requested");
            // 1000 is the WebSocket normal-closure code.
            hubSocket.close(1000, "client disconnect");
            socketGenerations.remove(hubSocket);
        }
        socket = null;
        // Requests recorded for this session are dropped along with the socket.
        pendingRequests.clear();
        updateStatus("disconnected", null, false, false);
    }

    /**
     * Runs a request for path through GetRequestTask once an endpoint is known.
     */
    public final void fetchFromHub(String path, ThrowableCallback callback) {
        runWhenConnected(new GetRequestTask(this, path, callback, 1));
    }

    /**
     * Both must match. A socket from generation 3 is stale once connect has moved generation to 4,
     * even if it is still open.
     */
    public final boolean isCurrentSocket(HubSocket webSocket, int socketGeneration) {
        return socketGeneration == generation && socket == webSocket;
    }

    /**
     * Logs one line with the socket's id, the generation and the status. The warning level is used
     * when an exception is given.
     */
    public final void logSocket(String event, HubSocket webSocket, int socketGeneration, Exception throwable) {
        Integer num;
        String num2;
        // Prints "-" when the socket is null or has no entry in socketGenerations.
        if (webSocket == null || (num = (Integer) socketGenerations.get(webSocket)) == null || (num2 = num.toString()) == null) {
            num2 = "-";
        }
        String str = "Chat hub websocket " + event + " socket=" + num2 + " generation=" + socketGeneration + " status=" + status;
        if (throwable != null) {
            AppLog.logger.w(throwable, str);
            return;
        }
        AppLog.logger.i(str);
    }

    /**
     * Issues one probe GET and hands the outcome to ProbeCallback, which carries the state needed
     * for finishEndpointProbe.
     */
    public final void probeEndpoint(HubEndpoint endpoint, Map headers, int attempt, ArrayList latencies, ChatHubLambda callback) {
        // The start time is taken before the request is built and passed to ProbeCallback, so the
        // measured latency covers the whole round trip.
        long currentTimeMillis = System.currentTimeMillis();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(endpoint.baseUrl.concat("/v1/chat/devices"));
        requestBuilder.header("Accept", "application/json");
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            requestBuilder.header((String) entry.getKey(), (String) entry.getValue());
        }
        HubRequest request = requestBuilder.build();
        OkHttpClient httpClient = probeClient;
        httpClient.newCall(request).enqueue(new ProbeCallback(endpoint, attempt, this, headers, latencies, callback, currentTimeMillis));
    }

    /**
     * Drops pendingRequests entries older than 300000 ms, which is five minutes.
     */
    public final void evictStaleProbes() {
        long currentTimeMillis = System.currentTimeMillis();
        Map mapF0 = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) pendingRequests.entrySet()) {
            // Example: an entry created 301000 ms ago is removed, and one created 299000 ms ago
            // stays.
            if (currentTimeMillis - ((PendingRequest) entry.getValue()).createdAt > 300000L) {
                mapF0.put(entry.getKey(), entry.getValue());
            }
        }
        // Keys are gathered first and removed afterwards, because removing from a LinkedHashMap
        // while iterating its entrySet throws ConcurrentModificationException.
        Iterator it = mapF0.keySet().iterator();
        while (it.hasNext()) {
            pendingRequests.remove((String) it.next());
        }
    }

    /**
     * Posts body to /v1/chat/library/read once an endpoint is known.
     */
    public final void readLibrary(JSONObject body, HubCallback callback) {
        MMKV storage = AuthStore.storage;
        if (storage != null) {
            String auid = storage.decodeString("auid");
            String deviceKey = deviceKey(body);
            // The tracked value for this device key is read before the request is sent and handed
            // to NoteSyncAction together with the key.
            long started = probeLatencyTracker.read(deviceKey);
            NoteSyncAction noteSyncAction = new NoteSyncAction(auid, callback, this, deviceKey, started);
            ChatHubLambda task = new ChatHubLambda(body, this, "/v1/chat/library/read", noteSyncAction, 0);
            runWhenConnected(task);
            return;
        }
        Errors.fail("SecureStorage not initialized. Call init() first.");
    }

    /**
     * Returns a builder, so callers can still set the method and body.
     */
    public final okhttp3.Request.Builder buildRequest(String endpoint, HubEndpoint target, boolean hasBody) {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        // The path is appended raw to baseUrl, so it must begin with "/".
        requestBuilder.url(target.baseUrl + endpoint);
        for (Map.Entry entry : (Set<Map.Entry>) buildAuthHeaders().entrySet()) {
            requestBuilder.header((String) entry.getKey(), (String) entry.getValue());
        }
        // Content-Type is set only for requests that carry a body. Accept is always JSON.
        if (hasBody) {
            requestBuilder.header("Content-Type", "application/json");
        }
        requestBuilder.header("Accept", "application/json");
        return requestBuilder;
    }

    /**
     * Posts an empty JSON body to the source/resolve path for one artifact.
     */
    public final void resolveArtifactSource(JSONObject body, HubCallback callback) throws UnsupportedEncodingException {
        final String sessionId = body.optString("session_id");
        final String messageId = body.optString("message_id");
        final String artifactId = body.optString("artifact_id");
        // Each of the three ids is required. Any blank one answers 400 with the same message and
        // sends nothing.
        if (StringUtils.isBlank(sessionId)) {
            callback.invoke(errorResponse("Missing artifact identity", 400));
            return;
        }
        if (StringUtils.isBlank(messageId)) {
            callback.invoke(errorResponse("Missing artifact identity", 400));
            return;
        }
        if (StringUtils.isBlank(artifactId)) {
            callback.invoke(errorResponse("Missing artifact identity", 400));
            return;
        }
        final String artifactKey = ChatHubClient.artifactKey(body);
        // The tracker is read only when artifactKey exists, meaning auid is stored. Otherwise null
        // is passed on.
        final Long l = artifactKey != null ? Long.valueOf(this.ackLatencyTracker.read(artifactKey)) : null;
        // Each id is encoded as a single path segment. For example, session "a b/c" becomes
        // "a%20b%2Fc", so ids cannot add extra path levels.
        String path = "/v1/chat/sessions/" + ChatHubClient.urlEncode(sessionId).replace("+", "%20") + "/messages/" + ChatHubClient.urlEncode(messageId).replace("+", "%20") + "/artifacts/" + ChatHubClient.urlEncode(artifactId).replace("+", "%20") + "/source/resolve";
        JSONObject requestBody = new JSONObject();
        ChatHubLambda onResponse = new ChatHubLambda(this, artifactKey, l, callback);
        runWhenConnected(new ChatHubLambda(requestBody, this, path, onResponse, 0));
    }

    /**
     * Schedules a ChatHubTask after the current delay, then doubles the delay for next time.
     */
    public final void scheduleReconnect() {
        // Does nothing after disconnect, or before connect has enabled reconnection.
        if (!shouldReconnect) {
            return;
        }
        // Removing the old task keeps at most one reconnect pending.
        if (reconnectTask != null) {
            mainHandler.removeCallbacks(reconnectTask);
        }
        long j = reconnectDelayMs;
        // Exponential backoff, capped at 30 seconds.
        reconnectDelayMs = Math.min(j * 2, 30000L);
        // The delay used now is the value before doubling: 1000, 2000, 4000, 8000, 16000, then
        // 30000 ms repeatedly.
        logWebSocketEvent(generation, 10, this, null, "reconnect scheduled delay=" + j + "ms");
        mainHandler.postDelayed(reconnectTask = new ChatHubTask(this, 2), j);
    }

    /**
     * Applies a status either now or after a delay, depending on how far reconnect backoff has
     * gone.
     */
    public final void scheduleStatusChange(String nextStatus) {
        // While reconnecting and the delay is still at most 2000 ms (the first two retries), the
        // change is deferred 2500 ms. It replaces any earlier deferred change, so only the latest
        // stays queued.
        if (shouldReconnect && reconnectDelayMs <= 2000) {
            if (statusTask != null) {
                mainHandler.removeCallbacks(statusTask);
            }
            mainHandler.postDelayed(statusTask = new DelayedAction(this, 14, nextStatus), 2500L);
        } else {
            // Once backoff has passed 2000 ms, or reconnection is off, the status is applied at
            // once.
            updateStatus(nextStatus, null, false, false);
        }
    }

    /**
     * Queues a CancellableRequest and returns a CancelHandle at once.
     */
    public final CancelHandle requestWithCancel(JSONObject jSONObject, ThrowableCallback throwableCallback) {
        MMKV storage = AuthStore.storage;
        if (storage != null) {
            String str = storage.decodeString("auid");
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            AtomicReference atomicReference = new AtomicReference<>();
            runWhenConnected(new CancellableRequest(atomicBoolean, str, this, jSONObject, atomicReference, throwableCallback));
            // The handle and the request share the same AtomicBoolean and AtomicReference, so
            // state set through one is seen by the other.
            return new CancelHandle(atomicBoolean, 1, atomicReference);
        }
        Errors.fail("SecureStorage not initialized. Call init() first.");
        return null;
    }

    // Runs the callback with the selected endpoint; the first caller starts probing every candidate.
    public final void withEndpoint(ThrowableCallback callback) {
        // Fast path without the lock, for the common case after selection.
        HubEndpoint endpoint = currentEndpoint;
        if (endpoint != null) {
            callback.invoke(endpoint);
            return;
        }
        // Re-checked under the lock, because another thread may have set the endpoint since the
        // first read.
        synchronized (lock) {
            HubEndpoint endpoint2 = currentEndpoint;
            if (endpoint2 != null) {
                callback.invoke(endpoint2);
                return;
            }
            pendingCallbacks.add(callback);
            // Only the first caller continues to probing. The rest wait in pendingCallbacks.
            if (selecting) {
                return;
            }
            selecting = true;
        }
        LogTree logger2 = AppLog.logger;
        List list = endpoints;
        // The names are collected only for the log line.
        ArrayList arrayList = new ArrayList<>(CollectionSizes.sizeOrDefault(list));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            arrayList.add(((HubEndpoint) iterator.next()).name);
        }
        logger2.i("Chat hub endpoint selection started candidates=" + arrayList);
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap<>();
        // A countdown of the candidates still probing, shared by every ChatHubLambda together with
        // the results map.
        AtomicInteger atomicInteger = new AtomicInteger(list.size());
        // The headers are built once, so every probe in this round carries the same RequestID,
        // Timestamp and Signature.
        Map authHeaders = buildAuthHeaders();
        for (HubEndpoint candidate : (List<HubEndpoint>) list) {
            probeEndpoint(candidate, authHeaders, 1, new ArrayList<>(), new ChatHubLambda(concurrentHashMap, candidate, atomicInteger, this));
        }
    }

    /**
     * Binds a desktop device by posting its trimmed id through PostRequestTask.
     */
    public final void bindDesktopDevice(JSONObject body, ThrowableCallback callback) throws JSONException {
        // The id is trimmed, so " abc " is sent as "abc", and a value of only spaces counts as
        // missing.
        String deviceId = StringUtils.trim(body.optString("desktop_device_id", "")).toString();
        if (StringUtils.isBlank(deviceId)) {
            callback.invoke(ChatHubClient.errorResponse("Missing desktop_device_id", 400));
            return;
        }
        JSONObject put = new JSONObject().put("desktop_device_id", deviceId);
        runWhenConnected(new PostRequestTask(put, this, callback, 1));
    }

    /**
     * Records the status and notifies the listener with a JSON event.
     */
    public final void updateStatus(String nextStatus, HubEndpoint endpoint, boolean isForce, boolean isReconnect) {
        try {
            // Repeating the same status is a no-op unless isForce is set, so listeners see each
            // change once.
            if (ObjectChecks.areEqual(status, nextStatus) && !isForce) {
                return;
            }
            status = nextStatus;
            JSONObject put = new JSONObject().put("status", nextStatus);
            if (isReconnect) {
                put.put("reconnected", true);
            }
            // Falls back to currentEndpoint, so the event names the endpoint whenever one is
            // known.
            if (endpoint == null) {
                endpoint = currentEndpoint;
            }
            if (endpoint != null) {
                put.put("endpoint", endpoint.name);
            }
            String jSONObject = put.toString();
            ChatHubListener chatHubListener = listener;
            // Without a listener the status is still stored. The payload looks like
            // {"status":"connected","reconnected":true,"endpoint":"name"}.
            if (chatHubListener != null) {
                chatHubListener.onEvent.invoke("onChatHubStatusChange", jSONObject);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
