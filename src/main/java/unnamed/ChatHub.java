/*
 * Runs the chat hub for the current account. It picks a server endpoint by probing candidates,
 * tracks a websocket per connection generation and reports status changes to registered listeners.
 * It also issues REST calls for the desktop binding, devices, library items and artifact sources,
 * and caches some replies by user key. (An enterprise binding service, which would take the
 * connect, disconnect, select, binding and devices calls, is not in the tree.) connect and disconnect repost
 * themselves to the main looper when called from elsewhere. Every connect or disconnect bumps
 * generation, so isCurrentSocket can tell callbacks from an older socket apart from those of the
 * live one.
 */
package unnamed;
import kotlin.collections.ArraysKt;
import timber.log.Timber;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.MediaType;
import okhttp3.Request;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocketListener;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatHub {
    public static volatile ChatHub instance;
    public static final AppUtils2 Companion = new AppUtils2();
    public static final LinkedHashMap registry = new LinkedHashMap<>();
    public final ActivityContext2 config;
    public final Handler mainHandler;
    public final SyncSettings environment;
    public final Account account;
    public final DeviceRef domesticConfig;
    public final CoroutineScope scope;
    public final OkHttpClient requestClient;
    public final OkHttpClient pollClient;
    public final OkHttpClient heartbeatClient;
    public final List endpoints;
    /**
     * Holds one of "idle", "connecting", "connected", "failed" or "disconnected". It is changed
     * through setStatus, which skips notifying listeners when the value is unchanged unless
     * forced.
     */
    public String status;
    public boolean connecting;
    /**
     * Incremented by every connect and disconnect, so a socket or attempt holding an older number
     * is treated as stale.
     */
    public int generation;
    public WebSocket socket;
    public Runnable reconnectTask;
    /**
     * Backoff in milliseconds. It starts at 1000 and each scheduleReconnect uses the current
     * value, then doubles it up to a cap of 30000.
     */
    public long reconnectDelay;
    /**
     * Set to true by connect and false by disconnect. While false, scheduleReconnect does nothing
     * and deferStatus applies the status immediately.
     */
    public boolean reconnectEnabled;
    /**
     * Set at the start of a connect attempt, so a second connect treats the hub as running before
     * any socket exists. disconnect clears it together with pendingGeneration.
     */
    public boolean pendingConnect;
    public int pendingGeneration;
    public Runnable delayedStatusTask;
    public long attemptCount;

    public final ListenerRegistry statusListeners;
    /**
     * Maps a socket to the number log prints as socket=. Keys are weak, so sockets dropped
     * elsewhere do not stay in the map, and disconnect removes the active one explicitly.
     */
    public final WeakHashMap socketGenerations;
    public final AtomicInteger generationCounter;
    public final RealtimeEventCache selectionCache;
    public final ReplyStore localStore;
    public final MutableStateFlow counter;
    /**
     * Refers to the same object as counter, so the increment in refreshStatus is visible through
     * both fields.
     */
    public final MutableStateFlow heartbeatCounter;
    public final MediaType mediaType;
    /**
     * Keyed by selectionKey and read by cachedLibraryItem; readLibraryItem bumps its version per
     * key.
     */
    public final ResponseCache sessionCache;
    /**
     * Keyed by cacheKey and read by cachedArtifact; resolveArtifactSource bumps its version per
     * key.
     */
    public final ResponseCache bindingCache;
    public final EndpointSelector endpointSelector;
    /**
     * The desktop relay that the bridge's chat calls go through when one is bound; nothing in the
     * tree binds one (see the enterprise binding service above), so it stays null and every call
     * takes the hub's REST paths.
     */
    public ChatRelay desktopRelay;
    /** The local link to the bound desktop (LocalLink); not connected while its socket is out of the build. */
    public final LocalLink localLink = new LocalLink();

    /**
     * Resolves the environment, account and optional domestic config, then builds the three HTTP
     * clients. Finally it sets up the endpoint list and the
     * selector that probes it. Construction fails when a domestic account has no regional
     * configuration.
     */
    public ChatHub(ActivityContext2 config) {
        this.config = config;
        this.mainHandler = new Handler(Looper.getMainLooper());
        SyncSettings syncSettings = config.settings;
        // A config without settings falls back to the default request.
        if (syncSettings == null) {
            syncSettings = InstanceCache.defaultRequest();
        }
        this.environment = syncSettings;
        this.account = SecureStorage.getConfig().getCurrentAccount();
        ChatHubEndpoint endpoint = null;
        DeviceRef domestic;
        // Domestic config is required only for a CN account without its own base URL. When it is
        // missing, the message is logged and throw null raises a NullPointerException, so no hub
        // is created.
        if (this.account.scope == AccountScope.CN) {
            AccountRecord regionConfig = SecureStorage.resolveAccount();
            if (regionConfig != null) {
                domestic = regionConfig.binding;
            } else {
                domestic = null;
            }
            if (domestic == null) {
                Timber.e("Domestic account configuration unavailable");
                throw null;
            }
        } else {
            domestic = null;
        }
        this.domesticConfig = domestic;
        ChatInterceptor chatInterceptor = new ChatInterceptor(this);
        // The enterprise binding service (EnterpriseHubService, built with ServiceFactory2 kind 3
        // for an enterprise workspace with a secondary session) is not in the tree; every account
        // uses the local REST paths. Its hub client's mobile connection socket is made here: it
        // exists only when the environment is enabled, equals the default request and the current
        // account is a mobile account with a session config.
        if (environment.enterprise) {
            HubClient session;
            if (environment.equals(InstanceCache.defaultRequest())
                    && (session = HubClient.getSessionConfig()) != null) {
                localLink.client = new HubSocketClient(session, localLink,
                        mobileStatus -> { setStatus(mobileStatus, null, false, false); return Unit.INSTANCE; },
                        event -> {
                            try {
                                forwardMobileEvent(session, event);
                            } catch (JSONException e) {
                                throw sneakyThrow(e);
                            }
                            return Unit.INSTANCE;
                        });
            }
        }
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
        // The three clients come from separate builders that all start with the same
        // chatInterceptor. Only requestClient also adds AuthInterceptor. The numeric settings are
        // 30/30/30 here, 15/0 plus an interval of 10 for pollClient, and 3/3/3 for
        // heartbeatClient.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        List interceptors = okBuilder.interceptors();
        interceptors.add(chatInterceptor);
        // The same two builder flags are cleared on all three builders whenever a domestic config
        // exists.
        if (domesticConfig != null) {
            okBuilder.followRedirects(false);
            okBuilder.followSslRedirects(false);
        }
        interceptors.add(new AuthInterceptor(null, 15));
        okBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        TimeUnit unit = TimeUnit.SECONDS;
        okBuilder.readTimeout(30L, unit);
        okBuilder.writeTimeout(30L, unit);
        this.requestClient = okBuilder.build();
        OkHttpClient.Builder okBuilder2 = new OkHttpClient.Builder();
        okBuilder2.interceptors().add(chatInterceptor);
        if (domesticConfig != null) {
            okBuilder2.followRedirects(false);
            okBuilder2.followSslRedirects(false);
        }
        okBuilder2.connectTimeout(15L, TimeUnit.SECONDS);
        okBuilder2.readTimeout(0L, unit);
        okBuilder2.pingInterval(10L, unit);
        this.pollClient = okBuilder2.build();
        OkHttpClient.Builder okBuilder3 = new OkHttpClient.Builder();
        okBuilder3.interceptors().add(chatInterceptor);
        if (domesticConfig != null) {
            okBuilder3.followRedirects(false);
            okBuilder3.followSslRedirects(false);
        }
        okBuilder3.connectTimeout(3L, TimeUnit.SECONDS);
        okBuilder3.readTimeout(3L, unit);
        okBuilder3.writeTimeout(3L, unit);
        this.heartbeatClient = okBuilder3.build();
        // Initialise endpoints and fallback
        if (domesticConfig != null) {
            String domesticUrl = domesticConfig.platform.hubApiBaseUrl;
            endpoint = new ChatHubEndpoint("cn", domesticUrl,
                    "wss://" + StringsKt.removePrefix(domesticUrl, "https://") + "/v1/chat/ws");
        }
        // A domestic account gets its own endpoint as the only candidate and also as the fallback.
        // Other accounts use the default list and the default fallback.
        this.endpoints = endpoint != null
                ? CollectionsKt.listOf(endpoint)
                : DefaultEndpoints.endpoints;
        ChatHubEndpoint effectiveFallback = endpoint == null ? DefaultEndpoints.fallback : endpoint;
        status = "idle";
        reconnectDelay = 1000L;
        statusListeners = new ListenerRegistry();
        socketGenerations = new WeakHashMap<>();
        generationCounter = new AtomicInteger(1);
        selectionCache = new RealtimeEventCache();
        localStore = new ReplyStore(() -> {
            RefreshCredentials current = TokenManager.loadCredentials();
            return current != null ? current.auid : null;
        });
        this.counter = StateFlowKt.MutableStateFlow(0L);
        this.heartbeatCounter = counter;
        this.mediaType = MediaType.get("application/json; charset=utf-8");
        this.sessionCache = new ResponseCache();
        this.bindingCache = new ResponseCache();
        this.endpointSelector = new EndpointSelector(endpoints, effectiveFallback, this::probe,
                message -> { Timber.i("Chat hub %s", message); return Unit.INSTANCE; });
    }

    /**
     * Wraps data as {"code":200,"status":"success","data":...}. Any checked exception from JSON
     * building is rethrown unchecked through sneakyThrow.
     */
    public static String successJson(Object data) {
        try {
            return new JSONObject().put("code", 200).put("status", "success")
                    .put("data", RemoteDesktopUtils.toJsonValue(data)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a JSON array string of [userKey, session_id, message_id, artifact_id], or returns
     * null when there is no user key or vv2.A0 holds for it. Missing payload fields become ""
     * through optString. For example, user "u1" with ids s, m and a gives ["u1","s","m","a"].
     */
    public static String cacheKey(JSONObject payload) {
        String userKey = SecureStorage.getScopeKey();
        if (userKey != null) {
            if (StringsKt.isBlank(userKey)) {
                userKey = null;
            }
            if (userKey != null) {
                return new JSONArray(ArraysKt.asList(new String[]{userKey, payload.optString("session_id"),
                        payload.optString("message_id"), payload.optString("artifact_id")})).toString();
            }
        }
        return null;
    }

    /**
     * Each call makes a fresh random request id and a current-millis timestamp, so two signatures
     * never share both. Without bit 2 the passed credentials are used as given, and null
     * credentials give a null result.
     */
    public static AuthParams buildSignedAuth(ChatHub hub, RefreshCredentials credentials, int mask) {
        String requestId = UUID.randomUUID().toString();
        // Bit 2 of the mask falls back to the stored credentials
        if ((mask & 2) != 0) {
            credentials = TokenManager.loadCredentials();
        }
        if (credentials == null) {
            return null;
        }
        String appId = credentials.appId;
        String appKey = credentials.appKey;
        String auid = credentials.auid;
        String accessToken = credentials.accessToken;
        String timestamp = String.valueOf(System.currentTimeMillis());
        String deviceId = credentials.resolveDeviceId(SecureStorage.getOrCreateDeviceId());
        String signature = RequestSigner.sign(appId, appKey, auid, requestId, timestamp);
        return new AuthParams(appId, appKey, auid, accessToken, deviceId, timestamp, requestId, signature);
    }

    /**
     * A null auth yields vf0.c and no headers. Otherwise eight headers are built, and the access
     * token is sent as "Bearer " followed by the token.
     */
    public static Map authHeaders(AuthParams auth) {
        if (auth == null) {
            return MapsKt.emptyMap();
        }
        Pair[] headers = new Pair[8];
        headers[0] = new Pair("AppID", auth.appId);
        headers[1] = new Pair("AUID", auth.auid);
        headers[2] = new Pair("Timestamp", auth.timestamp);
        headers[3] = new Pair("RequestID", auth.requestId);
        headers[4] = new Pair("Signature", auth.signature);
        headers[5] = new Pair("Authorization", "Bearer ".concat(auth.accessToken));
        headers[6] = new Pair("X-Device-ID", auth.deviceId);
        headers[7] = new Pair("X-Chat-Client", "mobile");
        return MapsKt.mapOf(headers);
    }

    /**
     * The ad2 flag makes the callback fire at most once for that ad2. Later calls with the same
     * ad2 are dropped.
     */
    public static final void deliverOnce(BooleanHolder delivered, Function1 callback, String result) {
        if (delivered.value) {
            return;
        }
        delivered.value = true;
        callback.invoke(result);
    }

    /**
     * Uses form encoding with a space as "%20", so the value also fits a path segment: a slash
     * becomes "%2F" and a plus "%2B". For example, "a b/c" becomes "a%20b%2Fc".
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void enqueueRequest(ChatHub hub, Request request, ChatHubEndpoint endpoint, Function1 callback) {
        OkHttpClient client = hub.requestClient;
        // The hub answers in its envelope, failures included; a reply that is not one, or no
        // reply, becomes an error in the same envelope.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.w(e, "Chat hub request failed endpoint=%s", endpoint.id);
                callback.invoke(errorJson("Network request failed", 503));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    response.close();
                    Timber.w(e, "Chat hub request failed endpoint=%s", endpoint.id);
                    callback.invoke(errorJson("Network request failed", 503));
                    return;
                }
                int code = response.code();
                response.close();
                try {
                    new JSONObject(text).getInt("code");
                } catch (JSONException notEnvelope) {
                    text = errorJson(code >= 200 && code < 300 ? "Invalid response" : "HTTP " + code, code >= 200 && code < 300 ? 502 : code);
                }
                callback.invoke(text);
            }
        });
    }

    /**
     * Uses the same envelope as successJson but with the given code, status "failed" and an added
     * "message". For example, errorJson("Missing desktop_device_id", 400) yields code 400 with
     * that message.
     */
    public static String errorJson(String message, int code) {
        try {
            JSONObject result = new JSONObject().put("code", code).put("status", "failed")
                    .put("data", RemoteDesktopUtils.toJsonValue(MapsKt.emptyMap()));
            result.put("message", message);
            return result.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike cacheKey, this never returns null and does not check the user key before using it.
     */
    public static String selectionKey(JSONObject payload) {
        List parts = ArraysKt.asList(new String[]{SecureStorage.getScopeKey(), payload.optString("desktop_id"),
                payload.optString("item_id")});
        return new JSONArray(parts).toString();
    }

    /**
     * scheduleReconnect passes mask 10 (10 & 2 = 2, so the current socket is logged). disconnect
     * passes 8 (8 & 2 = 0, so the given socket is logged).
     */
    public static void logWebSocket(int gen, int mask, ChatHub hub, WebSocket webSocket, String message) {
        // Bit 2 of the mask logs against the current socket instead of the given one
        hub.log(message, (mask & 2) != 0 ? hub.socket : webSocket, gen, null);
    }

    /**
     * The URL is endpoint.baseUrl followed by path. The current credentials ride along as a
     * CredentialsTag when present, and Content-Type is added only for JSON bodies.
     */
    public static Request.Builder newRequest(String path, ChatHubEndpoint endpoint, boolean json) {
        Request.Builder builder = new Request.Builder();
        builder.url(endpoint.httpBaseUrlWithSlash() + StringsKt.removePrefix(path, "/"));
        RefreshCredentials credentials = TokenManager.loadCredentials();
        if (credentials != null) {
            builder.tag(AuthRequestContext.class, new AuthRequestContext(credentials));
        }
        if (json) {
            builder.header("Content-Type", "application/json");
        }
        builder.header("Accept", "application/json");
        builder.header("X-Chat-Client", "mobile");
        return builder;
    }

    /**
     * Runs synchronously on the main thread; from any other thread it is posted and runs later,
     * after this method has returned.
     */
    public final void runOnMain(Function0 action) {
        boolean isMainThread = Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper());
        if (isMainThread) {
            action.invoke();
        } else {
            mainHandler.post(action::invoke);
        }
    }

    /**
     * Cancels any earlier pending task, so at most one reconnect is queued. Successive delays run
     * 1000, 2000, 4000, 8000, 16000, then 30000, because 32000 is capped.
     */
    public final void scheduleReconnect() {
        if (!reconnectEnabled) {
            return;
        }
        Runnable pendingTask = this.reconnectTask;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        long delay = reconnectDelay;
        long nextDelay = delay * 2;
        reconnectDelay = nextDelay > 30000L ? 30000L : nextDelay;
        String message = "reconnect scheduled delay=" + delay + "ms";
        logWebSocket(generation, 10, this, null, message);
        Runnable task = () -> {
            reconnectTask = null;
            connect(true, true, result -> Unit.INSTANCE);
        };
        this.reconnectTask = task;
        mainHandler.postDelayed(task, delay);
    }

    /**
     * While reconnecting with a delay of at most 2000 ms, the status change is held back 2500 ms
     * and replaces any earlier held-back change; the next connect attempt drops it, as disconnect
     * does. Once the delay has grown to 4000 or more, the status is applied immediately.
     */
    public final void deferStatus(String status) {
        if (reconnectEnabled && reconnectDelay <= 2000L) {
            Runnable delayedTask = delayedStatusTask;
            if (delayedTask != null) {
                mainHandler.removeCallbacks(delayedTask);
            }
            Runnable task = () -> {
                delayedStatusTask = null;
                // Applied only if no new attempt has started and the hub has not connected again meanwhile.
                if (!Intrinsics.areEqual(this.status, "connected")) {
                    setStatus(status, null, false, false);
                }
            };
            delayedStatusTask = task;
            mainHandler.postDelayed(task, 2500L);
            return;
        }
        setStatus(status, null, false, false);
    }

    /**
     * Callers get the chosen endpoint at once if one exists. Otherwise the callback is queued, and
     * only the first caller to find the selector idle starts probing, with remaining set to the
     * number of candidates.
     */
    public final void selectEndpoint(Function1 callback) {
        EndpointSelector selector = endpointSelector;
        ChatHubEndpoint winner;
        boolean shouldStart;
        synchronized (selector.lock) {
            winner = selector.selected;
            if (winner == null) {
                selector.waiters.add(callback);
                if (!selector.started) {
                    selector.started = true;
                    selector.remaining = selector.candidates.size();
                    shouldStart = true;
                } else {
                    shouldStart = false;
                }
            } else {
                shouldStart = false;
            }
        }
        if (winner != null) {
            callback.invoke(winner);
            return;
        }
        if (shouldStart) {
            Function1 logger = selector.logger;
            Iterable candidates = selector.candidates;
            // The names are collected only for the log line.
            ArrayList candidateNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
            for (ChatHubEndpoint endpoint : (Iterable<ChatHubEndpoint>) candidates) {
                candidateNames.add(endpoint.id);
            }
            logger.invoke("endpoint_selection_started candidates=" + candidateNames);
            // With no candidates there is nothing to probe, so the fallback completes the
            // selection directly.
            if (selector.candidates.isEmpty()) {
                selector.complete(selector.fallback, false);
                return;
            }
            for (ChatHubEndpoint endpoint : (List<ChatHubEndpoint>) selector.candidates) {
                Function0 probe = (Function0) selector.probeFactory.invoke(endpoint,
                        (Function1) reachable -> {
                            selector.probeResult(endpoint, (Boolean) reachable);
                            return Unit.INSTANCE;
                        });
                boolean shouldStartProbe;
                // The check and the insert share the lock used for selection, so a probe is not
                // registered after a winner has been chosen or for a name already marked failed.
                synchronized (selector.lock) {
                    shouldStartProbe = selector.selected == null && !selector.failed.contains(endpoint.id);
                    if (shouldStartProbe) {
                        selector.probes.put(endpoint.id, probe);
                    }
                }
                if (!shouldStartProbe) {
                    probe.invoke();
                }
            }
        }
    }

    /**
     * The id is trimmed and rejected with a 400 error when vv2.A0 holds
     * for it. Otherwise the body is sent once an endpoint is chosen, and the reply passes through
     * the desktop_binding handler of localStore.
     */
    public final void selectDesktop(JSONObject payload, Function1<? super String, Unit> callback) {
        try {
            String desktopId = payload.optString("desktop_device_id", "");
            String trimmedId = StringsKt.trim((CharSequence) desktopId).toString();
            if (StringsKt.isBlank(trimmedId)) {
                callback.invoke(errorJson("Missing desktop_device_id", 400));
                return;
            }
            attemptCount++;
            // A choice moves the store's version on, so replies to requests made before it (an
            // earlier choice's included) are stale and the last choice's reply is the one kept.
            ReplyHandler fetchCallbackWrapper;
            synchronized (localStore) {
                localStore.version += 1L;
                fetchCallbackWrapper = localStore.handlerFor("desktop_binding");
            }
            JSONObject bodyJson = new JSONObject().put("desktop_device_id", trimmedId);
            withEndpoint(endpoint -> {
                ChatHubEndpoint target = (ChatHubEndpoint) endpoint;
                Request request = newRequest("/v1/chat/desktop-binding", target, true)
                        .put(RequestBody.create(bodyJson.toString(), mediaType)).build();
                enqueueRequest(this, request, target, response -> {
                    selectedDesktop(fetchCallbackWrapper, (String) response, callback);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Repeating the current status is ignored unless force is set. The endpoint name comes from
     * the argument or else the selector's current choice. Example payload:
     * {"status":"connecting","reconnected":true,"endpoint":"cn"}.
     */
    public final void setStatus(String newStatus, ChatHubEndpoint endpoint, boolean force, boolean reconnected) {
        try {
            if (Intrinsics.areEqual(this.status, newStatus) && !force) {
                return;
            }
            this.status = newStatus;
            JSONObject jsonObject = new JSONObject().put("status", newStatus);
            if (reconnected) {
                jsonObject.put("reconnected", true);
            }
            ChatHubEndpoint ep = endpoint;
            if (endpoint == null) {
                ep = endpointSelector.selected;
            }
            if (ep != null) {
                jsonObject.put("endpoint", ep.id);
            }
            String json = jsonObject.toString();
            notifyStatusListeners("onChatHubStatusChange", json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void withEndpoint(Function1 callback) {
        selectEndpoint(callback);
    }

    /**
     * Returns false once the environment no longer matches the default request or the stored
     * config no longer reports this account as current.
     */
    public final boolean isAccountCurrent() {
        SyncSettings savedEnv = InstanceCache.defaultRequest();
        if (!Intrinsics.areEqual(environment, savedEnv)) {
            return false;
        }
        return SecureStorage.getConfig().isCurrent(this.account);
    }

    /**
     * Bumps counter, then broadcasts the status merged with bindingState. A "status" key inside
     * bindingState would overwrite the hub status in the merged object.
     */
    public final void refreshStatus() {
        // A reply's refresh (desktop choice, fetched binding or devices) comes on the request's
        // thread: it is reposted to the main thread, so it reads the status and goes out in order
        // with the status changes made there.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            mainHandler.post(this::refreshStatus);
            return;
        }
        try {
            MutableStateFlow heartbeatCounter = this.counter;
            heartbeatCounter.setValue(((Number) heartbeatCounter.getValue()).longValue() + 1L);

            JSONObject statusJson = new JSONObject().put("status", status);
            JSONObject compensAttached = bindingState();
            Iterator<String> keys = compensAttached.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                statusJson.put(key, compensAttached.get(key));
            }
            String json0 = statusJson.toString();
            notifyStatusListeners("onChatHubStatusChange", json0);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** The local snapshot of the desktop binding and devices. */
    public final JSONObject bindingState() {
        try {
            return localStore.snapshot(true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * When the hub is already connected or connecting, and has a socket or a pending attempt, the
     * callback gets the current status and no new attempt starts. Missing credentials or a changed
     * account mark the hub failed and return a 400 error.
     */
    public final void connect(boolean refreshToken, boolean force, Function1 callback) {
        try {
            Looper currentLooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // Reposts to the main thread with the same arguments, because the state changes below
            // are made there.
            if (!Intrinsics.areEqual(currentLooper, mainLooper)) {
                mainHandler.post(() -> connect(refreshToken, force, callback));
                return;
            }
            // A mobile account's hub is its mobile connection socket.
            HubSocketClient mobile = localLink.client;
            if (mobile != null) {
                mobile.start();
                callback.invoke(successJson(new JSONObject().put("status", mobile.status)));
                return;
            }
            boolean isRunning = Intrinsics.areEqual(status, "connected") || Intrinsics.areEqual(status, "connecting");
            if (isRunning && (socket != null || pendingConnect)) {
                JSONObject statusJson = new JSONObject().put("status", status);
                ChatHubEndpoint selected = endpointSelector.selected;
                if (selected != null) {
                    statusJson.put("endpoint", selected.id);
                }
                callback.invoke(successJson(statusJson));
                return;
            }
            RefreshCredentials creds = TokenManager.loadCredentials();
            if (creds == null || !isAccountCurrent()) {
                setStatus("failed", null, false, false);
                callback.invoke(errorJson("Auth info incomplete", 400));
                return;
            }
            // Enables reconnects, cancels any queued reconnect and held-back status (an earlier
            // attempt's, stale once this one is under way) and bumps generation before
            // selecting an endpoint. ConnectAction captures pendingGeneration, so a later connect
            // or disconnect makes this attempt stale.
            reconnectEnabled = true;
            statusListeners.start();
            Runnable pendingTask = reconnectTask;
            if (pendingTask != null) {
                mainHandler.removeCallbacks(pendingTask);
            }
            reconnectTask = null;
            if (delayedStatusTask != null) mainHandler.removeCallbacks(delayedStatusTask);
            delayedStatusTask = null;
            generation += 1;
            pendingConnect = true;
            pendingGeneration = generation;
            // The "connecting" status is published up front only when refreshToken is true.
            if (refreshToken) {
                setStatus("connecting", null, false, false);
            }
            BooleanHolder done = new BooleanHolder();
            int attempt = pendingGeneration;
            selectEndpoint(endpoint -> {
                runOnMain(new ConnectTask(attempt, (ChatHubEndpoint) endpoint, this, callback, done, creds, false, force));
                return Unit.INSTANCE;
            });
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void disconnect() {
        Looper current = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        HubSocketClient mobile = localLink.client;
        // The mobile connection socket is told on the main thread, and the local teardown below
        // still runs as well.
        if (mobile != null) {
            runOnMain(() -> { mobile.stop(); return Unit.INSTANCE; });
        }
        boolean onMainThread = Intrinsics.areEqual(current, mainLooper);
        if (!onMainThread) {
            mainHandler.post(this::disconnect);
            return;
        }
        // Bumping generation and clearing the pending flags invalidates any in-flight connect.
        // Cancelling both queued tasks stops a reconnect or a held-back status from firing after
        // the disconnect.
        generation += 1;
        reconnectEnabled = false;
        pendingConnect = false;
        pendingGeneration = 0;
        Runnable pendingTask = reconnectTask;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        reconnectTask = null;
        Runnable delayedTask = delayedStatusTask;
        if (delayedTask != null) {
            mainHandler.removeCallbacks(delayedTask);
        }
        delayedStatusTask = null;
        WebSocket activeSocket = socket;
        if (activeSocket != null) {
            logWebSocket(generation, 8, this, activeSocket, "disconnect requested");
            // Closes with the normal-closure code 1000 and drops the socket's log entry.
            activeSocket.close(1000, "client disconnect");
            socketGenerations.remove(activeSocket);
        }
        socket = null;
        RealtimeEventCache eventCache = selectionCache;
        synchronized (eventCache) {
            eventCache.requests.clear();
        }
        setStatus("disconnected", null, false, false);
    }

    public final void requestPath(String path, Function1 callback) {
        withEndpoint(endpoint -> {
            ChatHubEndpoint target = (ChatHubEndpoint) endpoint;
            enqueueRequest(this, newRequest(path, target, false).get().build(), target, callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Reads only the cache and never the network. A null key or a cache miss both return success
     * with an empty object.
     */
    public final String cachedArtifact(JSONObject input) throws JSONException {
        String key = cacheKey(input);
        String cached;
        if (key != null) {
            ResponseCache cache = bindingCache;
            synchronized (cache) {
                cached = (String) ((LinkedHashMap) cache.entries).get(key);
            }
        } else {
            cached = null;
        }
        JSONObject response = cached != null ? new JSONObject(cached) : new JSONObject();
        return successJson(response);
    }

    /**
     * Same as cachedArtifact but keyed by selectionKey in sessionCache; the key is never null
     * here.
     */
    public final String cachedLibraryItem(JSONObject input) throws JSONException {
        ResponseCache cache = sessionCache;
        String key = selectionKey(input);
        String cached;
        synchronized (cache) {
            cached = (String) ((LinkedHashMap) cache.entries).get(key);
        }
        JSONObject response = cached != null ? new JSONObject(cached) : new JSONObject();
        return successJson(response);
    }

    /**
     * The binding may be served from the local cache, while devices are always fetched, though
     * they still join an in-flight fetch.
     */
    public final void desktopBinding(Function1 callback) {
        fetchCached("desktop_binding", true, "/v1/chat/desktop-binding", callback);
    }

    public final void devices(Function1 callback) {
        fetchCached("devices", false, "/v1/chat/devices", callback);
    }

    /**
     * All three must hold: same generation, same socket object, and the account still current.
     */
    public final boolean isCurrentSocket(WebSocket webSocket, int gen) {
        return gen == generation && socket == webSocket && isAccountCurrent();
    }

    /**
     * The socket field prints the number stored in socketGenerations, or "-" when the socket is
     * null or unknown. For example: "Chat hub websocket disconnect requested socket=3 generation=5
     * status=connected".
     */
    public final void log(String message, WebSocket webSocket, int gen, Exception exception) {
        String socketId = "-";
        if (webSocket != null) {
            Integer storedGen = (Integer) socketGenerations.get(webSocket);
            socketId = storedGen != null ? storedGen.toString() : "-";
        }
        String baseMsg = "Chat hub websocket " + message + " socket=" + socketId + " generation=" + gen + " status=" + status;
        if (exception != null) {
            Timber.w(exception, baseMsg);
        } else {
            Timber.i(baseMsg);
        }
    }

    /** A hub event of the mobile connection socket, handed to the page as onChatHubEvent. */
    public final void forwardMobileEvent(HubClient apiClient, JSONObject event) throws JSONException {
        JSONObject desktopBinding = bindingState().optJSONObject("desktop_binding");
        // An event is forwarded only while the API session is active, and only if it
        // carries no desktop_device_id or carries the same one as desktopBinding. For
        // example, an event for device "A" is dropped when the binding is "B".
        if (apiClient.session.isActive() && (!event.has("desktop_device_id")
                || ObjectUtils.areEqual(event.optString("desktop_device_id"),
                desktopBinding == null ? null : desktopBinding.optString("desktop_device_id")))) {
            String type = event.optString("type");
            // Types outside the three listed return without sending anything to the
            // script.
            if (type != null) {
                // Hub event types are mapped to the names the page script listens for.
                String hubType;
                switch (type) {
                    case "chat.delta":
                        hubType = "response.stream.delta";
                        break;
                    case "chat.changed":
                        hubType = "session.changed";
                        break;
                    case "chat.models_changed":
                        hubType = "chat.models_changed";
                        break;
                    default:
                        return;
                }
                JSONObject hubEvent = FormatHelper.jsonObjectOf("type", hubType);
                // Copies only these four keys, and only the ones the event actually
                // has. All other fields are dropped.
                for (String key : CollectionUtils.listOf(new String[]{"session_id", "request_id", "chunk", "desktop_device_id"})) {
                    if (event.has(key)) {
                        hubEvent.put(key, event.get(key));
                    }
                }
                // session.changed events also get change set to "updated".
                if (hubType.equals("session.changed")) {
                    hubEvent.put("change", "updated");
                }
                String hubEventJson = hubEvent.toString();
                notifyStatusListeners("onChatHubEvent", hubEventJson);
            }
        }
    }

    /**
     * Each listener receives the event name and the JSON string. A listener that throws stops the
     * remaining ones from being called.
     */
    public final void notifyStatusListeners(String event, String payload) {
        ListenerRegistry listeners = this.statusListeners;
        Iterator iterator = CollectionsKt.toList(listeners.listeners.values()).iterator();
        while (iterator.hasNext()) {
            ((Function2) iterator.next()).invoke(event, payload);
        }
    }

    /**
     * Under the localStore lock, a cached array is wrapped under its key and a cached object is
     * copied through a text round trip. For example, devices ["d1"] becomes data
     * {"devices":["d1"]}. On a miss the callback joins an existing pending request for the key or
     * registers a new one. The reply and the network call both happen after the lock is released.
     */
    public final void fetchCached(String key, boolean useCache, String path, Function1 callback) {
        try {
            ReplyStore local = localStore;
            // A stored reply changes what the hub reports, so the status goes out again (on the main
            // thread) as the caller gets the reply.
            Function2 wrapper = (text, stored) -> {
                if ((Boolean) stored) {
                    refreshStatus();
                }
                callback.invoke(text);
                return Unit.INSTANCE;
            };
            String jsonResponse;
            PendingRequest newRequest;
            synchronized (local) {
                local.load();
                jsonResponse = null;
                Object cacheVal = useCache ? local.replies.opt(key) : null;
                JSONObject cacheObj;
                if (cacheVal instanceof JSONArray) {
                    cacheObj = new JSONObject().put(key, new JSONArray(((JSONArray) cacheVal).toString()));
                } else if (cacheVal instanceof JSONObject) {
                    cacheObj = new JSONObject(((JSONObject) cacheVal).toString());
                } else {
                    cacheObj = null;
                }
                if (cacheObj != null) {
                    jsonResponse = new JSONObject()
                            .put("code", 200)
                            .put("status", "success")
                            .put("data", RemoteDesktopUtils.toJsonValue(cacheObj))
                            .toString();
                    newRequest = null;
                } else {
                    // Join an in-flight request for the same key when one exists
                    PendingRequest existing = (PendingRequest) local.pending.get(key);
                    // The joined callback is served when the existing request finishes, so no
                    // second network call is made for the same key.
                    if (existing != null && existing.callbacks.add(wrapper)) {
                        return;
                    }
                    newRequest = new PendingRequest(local.handlerFor(key), CollectionsKt.mutableListOf(new Function2[]{wrapper}));
                    local.pending.put(key, newRequest);
                }
            }
            if (jsonResponse != null) {
                wrapper.invoke(jsonResponse, Boolean.FALSE);
                return;
            }
            if (newRequest == null) {
                return;
            }
            ReplyHandler handler = newRequest.handler;
            requestPath(path, reply -> {
                deliverPending(local, handler, key, newRequest, (String) reply);
                return Unit.INSTANCE;
            });
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The user key and the version bumped for this selection key are captured at call time and
     * handed to the callback with the reply.
     */
    public final void readLibraryItem(JSONObject payload, StringCallback callback) {
        String userKey = SecureStorage.getScopeKey();
        String selKey = selectionKey(payload);
        long current = sessionCache.nextVersion(selKey);
        // The item is kept for cachedLibraryItem only while the user is the same and no newer read
        // of it was made, and dropped once the desktop answers that it is not found (404); the
        // caller gets the reply as it came.
        Function1 wrapped = reply -> {
            String text = (String) reply;
            JSONObject data = null;
            boolean notFound = false;
            try {
                JSONObject root = new JSONObject(text);
                data = root.optInt("code") == 200 ? root.optJSONObject("data") : null;
                notFound = root.optInt("code") == 404;
            } catch (JSONException unreadable) {
                data = null;
            }
            if ((data != null || notFound) && Intrinsics.areEqual(userKey, SecureStorage.getScopeKey())) {
                sessionCache.store(selKey, current, data != null ? data.toString() : null, notFound);
            }
            callback.invoke(text);
            return Unit.INSTANCE;
        };
        withEndpoint(postJson(payload, "/v1/chat/library/read", wrapped));
    }

    /**
     * When vv2.A0 holds for any of the three ids, a 400 error is returned and nothing is sent.
     * Each id is URL-encoded into the path. A version is bumped only when cacheKey yields a key.
     */
    public final void resolveArtifactSource(JSONObject payload, StringCallback callback) {
        String sessionId = payload.optString("session_id");
        String messageId = payload.optString("message_id");
        String artifactId = payload.optString("artifact_id");
        if (StringsKt.isBlank(sessionId) || StringsKt.isBlank(messageId) || StringsKt.isBlank(artifactId)) {
            callback.invoke(errorJson("Missing artifact identity", 400));
            return;
        }
        String key = cacheKey(payload);
        Long cachedVal = key != null ? Long.valueOf(bindingCache.nextVersion(key)) : null;
        String encodedSession = urlEncode(sessionId);
        String encodedMessage = urlEncode(messageId);
        String encodedArtifact = urlEncode(artifactId);
        String artifactUrl = "/v1/chat/sessions/" + encodedSession + "/messages/" + encodedMessage + "/artifacts/" + encodedArtifact + "/source/resolve";
        JSONObject requestObj = new JSONObject();
        Function1 wrapped = reply -> {
            artifactResolved(key, cachedVal, (String) reply, callback);
            return Unit.INSTANCE;
        };
        withEndpoint(postJson(requestObj, artifactUrl, wrapped));
    }

    /**
     * The probe of one endpoint candidate: any HTTP answer from its base URL over the heartbeat
     * client counts as reachable, no answer as failed. Returns the action that cancels it.
     */
    public final Function0 probe(Object candidate, Object result) {
        ChatHubEndpoint endpoint = (ChatHubEndpoint) candidate;
        Function1 onResult = (Function1) result;
        Call call = heartbeatClient.newCall(new Request.Builder().url(endpoint.httpBaseUrlWithSlash()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) {
                    onResult.invoke(Boolean.FALSE);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                response.close();
                onResult.invoke(Boolean.TRUE);
            }
        });
        return () -> {
            call.cancel();
            return Unit.INSTANCE;
        };
    }

    /**
     * The reply to a desktop choice: a successful one drops the streamed events of the former
     * desktop, and once the new binding is stored the store's version moves on (replies to
     * requests made before are stale) and the status goes out with it. The caller gets the reply
     * as it came.
     */
    public final void selectedDesktop(ReplyHandler handler, String response, Function1 callback) {
        boolean success;
        try {
            success = Intrinsics.areEqual(new JSONObject(response).optString("status"), "success");
        } catch (JSONException unreadable) {
            success = false;
        }
        if (success) {
            synchronized (selectionCache) {
                selectionCache.requests.clear();
            }
        }
        boolean stored;
        synchronized (localStore) {
            stored = localStore.storeReply(handler, response) == ReplyResult.STORED;
            if (stored) {
                localStore.version += 1L;
                localStore.pending.clear();
            }
        }
        if (stored) {
            refreshStatus();
        }
        callback.invoke(response);
    }

    /**
     * Hands a fetched reply to every callback that joined the request for key: it is stored first,
     * and a stale one reaches them as a 409 error instead, so none sees a reply of another account
     * or desktop.
     */
    public static void deliverPending(ReplyStore store, ReplyHandler handler, String key, PendingRequest request, String text) {
        ReplyResult result;
        List listeners;
        synchronized (store) {
            result = store.storeReply(handler, text);
            if (store.pending.get(key) == request) {
                store.pending.remove(key);
            }
            listeners = CollectionsKt.toList(request.callbacks);
        }
        if (result == ReplyResult.STALE) {
            text = errorJson("Account or desktop changed", 409);
        }
        for (Object listener : listeners) {
            ((Function2) listener).invoke(text, result == ReplyResult.STORED);
        }
    }

    /** The request that POSTs body as JSON to path on the endpoint it is given. */
    public final Function1 postJson(JSONObject body, String path, Function1 callback) {
        return endpoint -> {
            ChatHubEndpoint target = (ChatHubEndpoint) endpoint;
            Request request = newRequest(path, target, true)
                    .post(RequestBody.create(body.toString(), mediaType)).build();
            enqueueRequest(this, request, target, callback);
            return Unit.INSTANCE;
        };
    }

    /**
     * A resolved artifact source is kept for cachedArtifact when its status is completed; a
     * not-found answer (404, or source_not_found, permission_denied, source_empty) drops the kept
     * one. The caller gets the reply as it came.
     */
    public final void artifactResolved(String key, Long version, String text, StringCallback callback) {
        JSONObject root;
        try {
            root = new JSONObject(text);
        } catch (JSONException unreadable) {
            root = null;
        }
        JSONObject data = root != null ? root.optJSONObject("data") : null;
        JSONObject source = root != null && root.optInt("code") == 200 && data != null
                && Intrinsics.areEqual(data.optString("status"), "completed") ? data.optJSONObject("source") : null;
        boolean notFound = root != null && root.optInt("code") == 404 || data != null
                && CollectionsKt.listOf("source_not_found", "permission_denied", "source_empty").contains(data.optString("error_code"));
        if (key != null && version != null) {
            bindingCache.store(key, version, source != null ? source.toString() : null, notFound);
        }
        callback.invoke(text);
    }

    /**
     * Sends a command frame {"type":type, key:id} on the hub's socket (the page cancelling a
     * streamed answer or resuming a session's stream). The reply says whether it went out: 409
     * when the hub has no open socket.
     */
    public final String command(String type, String key, String id) {
        try {
            WebSocket current = socket;
            if (current == null || !current.send(new JSONObject().put("type", type).put(key, id).toString())) {
                return errorJson("Chat hub not connected", 409);
            }
            return successJson(new JSONObject().put(key, id));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void resumeSession(JSONObject payload, StringCallback callback) {
        runOnMain(() -> {
            String sessionId = payload.optString("session_id");
            callback.invoke(command("resume", "session_id", sessionId));
            return Unit.INSTANCE;
        });
    }

    /**
     * The header search: the query is read on the bound desktop's library (the library read
     * path). A reply that arrives after another account signed in becomes a 401 error, and none
     * is delivered once finished is set.
     */
    public final void search(java.util.concurrent.atomic.AtomicBoolean finished, String userId, JSONObject request,
                             java.util.concurrent.atomic.AtomicReference pendingRequest, StringCallback callback) {
        withEndpoint(postJson(request, "/v1/chat/library/read", reply -> {
            String nativeStr = (String) reply;
            // When the flag is already set, the result is dropped and callback is never
            // called.
            if (!finished.get()) {
                String workspaceCode = SecureStorage.getWorkspaceCode();
                // If the stored workspace code no longer matches the one captured at the
                // call, the result is replaced with an "Account changed" 401 error
                // JSON, so a reply meant for an earlier account is never passed on as is.
                if (!Intrinsics.areEqual(workspaceCode, userId)) {
                    nativeStr = ChatHub.errorJson("Account changed", 401);
                }
                callback.invoke(nativeStr);
            }
            return Unit.INSTANCE;
        }));
    }

    /**
     * The bridge's library search runs over the library items read so far (sessionCache, what
     * cachedLibraryItem serves), handed over on the main thread.
     */
    public final void loadLibraryIndex(Function1<? super ResponseCache, Unit> callback) {
        runOnMain(() -> callback.invoke(sessionCache));
    }

    /**
     * POSTs payload as JSON to path on the chosen endpoint (the recording statuses); the callback
     * gets the reply's data object, or null for a failed reply.
     */
    public final void sendChatHubRequest(String path, JSONObject payload, Function1<? super JSONObject, Unit> callback) {
        withEndpoint(postJson(payload, path, reply -> {
            JSONObject root;
            try {
                root = new JSONObject((String) reply);
            } catch (JSONException unreadable) {
                root = null;
            }
            callback.invoke(root != null && root.optInt("code") == 200 ? root.optJSONObject("data") : null);
            return Unit.INSTANCE;
        }));
    }

    /** The bound desktop's device id from the desktop binding; "" while none is bound or the reply failed. */
    public final void requestDeviceId(Function1<? super String, Unit> callback) {
        desktopBinding(reply -> {
            JSONObject data;
            try {
                data = new JSONObject((String) reply).optJSONObject("data");
            } catch (JSONException unreadable) {
                data = null;
            }
            callback.invoke(data != null ? data.optString("desktop_device_id") : "");
            return Unit.INSTANCE;
        });
    }

    /** The hub's own state for the status the page reads: generation, backoff and socket. */
    public final JSONObject diagnostics(boolean socketMissing) {
        try {
            return new JSONObject().put("generation", generation).put("reconnect_delay_ms", reconnectDelay)
                    .put("connecting", pendingConnect).put("socket_open", !socketMissing);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable without declaring it, because the unchecked cast to T is erased. It
     * never returns, and callers write "throw sneakyThrow(...)" only to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
