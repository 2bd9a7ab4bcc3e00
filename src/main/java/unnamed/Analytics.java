/*
 * Sends analytics events as JSON. logClickEvent and logPageView add their own parameter to a copy
 * of the caller's map and pass it to logEvent. logEvent merges fixed device, session and user
 * fields with the caller's normalized values and launches the upload on a background scope.
 * Everything shared is set once at class load: that scope, the JSON media type, a session id in
 * seconds and an HTTP client with ten-second connect and read timeouts. The client id is kept in
 * secure storage, so it stays the same across launches.
 */
package unnamed;
import okhttp3.OkHttpClient;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.MediaType;
import kotlin.Unit;

import android.os.Build;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Analytics {
    public static final CoroutineScope scope;
    public static final MediaType jsonMediaType;
    public static final long sessionId;
    public static final OkHttpClient httpClient;

    static {
        CompletableJob parentJob = SupervisorKt.SupervisorJob(null);
        // Built on a supervisor context with the default dispatcher, so one failing upload job
        // does not cancel the scope or the other uploads.
        scope = AndroidUtils.toScope(parentJob.plus(Dispatchers.getDefault()));
        jsonMediaType = MediaType.get("application/json");
        // Set once per process, so every event sent during one launch shares this session id.
        sessionId = System.currentTimeMillis() / 1000;
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.callTimeout(10L, TimeUnit.SECONDS);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        okHttpClientBuilder.connectTimeout(10L, timeUnit);
        okHttpClientBuilder.readTimeout(10L, timeUnit);
        httpClient = okHttpClientBuilder.build();
    }

    public static void logClickEvent(String clickType, Map<String, Object> map) {
        // The map is copied so that the caller's map is not modified.
        LinkedHashMap mutableMap = new LinkedHashMap(map);
        mutableMap.put("click_type", clickType);
        logEvent("Click", mutableMap);
    }

    public static void logEvent(String eventName, LinkedHashMap<String, Object> linkedHashMap) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Sized for the eleven base fields added just below.
            LinkedHashMap linkedHashMap2 = new LinkedHashMap(MapsKt.mapCapacity(11));
            // The time is recorded in three forms: for 12345678 ms, event_id starts with 12345678,
            // event_timestamp is 12345 seconds and timestamp is 12345678.
            MapsKt.putAll(linkedHashMap2, new Pair[]{new Pair("event_id", currentTimeMillis + "-" + UUID.randomUUID()), new Pair("event_timestamp", Long.valueOf(currentTimeMillis / 1000)), new Pair("timestamp", Long.valueOf(currentTimeMillis)), new Pair("user_pseudo_id", getOrCreateClientId()), new Pair("platform", "android"), new Pair("app_version", "3.30.4"), new Pair("os_version", Build.VERSION.RELEASE), new Pair("device_model", StringUtils2.trim(Build.MANUFACTURER + " " + Build.MODEL).toString()), new Pair("timezone", TimeZone.getDefault().getID()), new Pair("session_id", Long.valueOf(sessionId)), new Pair("engagement_time_msec", 100)});
            String workspaceCode = SecureStorage.getWorkspaceCode();
            if (workspaceCode != null) {
                // An empty workspace code counts as absent, so user_id is added only for a
                // non-empty code.
                if (workspaceCode.length() <= 0) {
                    workspaceCode = null;
                }
                if (workspaceCode != null) {
                    linkedHashMap2.put("user_id", workspaceCode);
                }
            }
            // Caller entries are added after the base fields, so a caller key with the same name
            // replaces that base value.
            for (Map.Entry entry : linkedHashMap.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                Object replace;
                // Nulls and empty strings are skipped. Integers, longs, doubles and booleans are
                // kept as they are, floats are widened to double, maps and lists become JSON text,
                // and anything else becomes its toString.
                if (value == null) {
                    replace = null;
                } else if (!(value instanceof String)) {
                    Object obj = value;
                    if (!(value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Boolean)) {
                        if (value instanceof Float) {
                            obj = (double) ((Number) value).floatValue();
                        } else if (value instanceof Map) {
                            obj = new JSONObject((Map) value).toString();
                        } else if (value instanceof List) {
                            obj = new JSONArray((Collection) value).toString();
                        } else {
                            obj = value.toString();
                        }
                    }
                    replace = obj;
                } else {
                    Object obj3 = value;
                    if (((String) value).length() <= 0) {
                        obj3 = null;
                    }
                    replace = obj3;
                }
                if (replace != null) {
                    linkedHashMap2.put(key, replace);
                }
            }
            // The clock is read again here, so for 12345678 ms this gives 12345678000, which can
            // differ slightly from the base timestamp.
            long timestampMicros = System.currentTimeMillis() * 1000;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("client_id", getOrCreateClientId());
            jSONObject.put("timestamp_micros", timestampMicros);
            String workspaceCode2 = SecureStorage.getWorkspaceCode();
            if (workspaceCode2 != null) {
                String userId = workspaceCode2.length() <= 0 ? null : workspaceCode2;
                if (userId != null) {
                    jSONObject.put("user_id", userId);
                }
            }
            // Every payload carries exactly one event object, holding its name and params.
            JSONArray jSONArray = new JSONArray();
            JSONObject jsonOf = HashUtils.jsonOf("name", eventName);
            jsonOf.put("params", new JSONObject(linkedHashMap2));
            jSONArray.put(jsonOf);
            jSONObject.put("events", jSONArray);
            // The upload runs on the background scope; logEvent returns without waiting for it to
            // finish.
            CoroutineLauncher.launch(scope, null, null, (s, c) -> upload(jSONObject), 3);
        } catch (Throwable thrown) {
            // Any exception raised while building the payload reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /** Posts one event payload to the collect URL (the background job logEvent launches). */
    static Object upload(JSONObject jsonObject) {
        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(Analytics.collectUrl("https://www.google-analytics.com/mp/collect?measurement_id=YOUR_MEASUREMENT_ID&api_secret=YOUR_API_SECRET"));
        final String string  = jsonObject.toString();
        final MediaType mediaType              = Analytics.jsonMediaType;
        // The body is the JSON object's string form, sent with POST and typed by
        // Analytics.jsonMediaType.
        requestBuilder.method("POST", okhttp3.RequestBody.create(string, mediaType));
        final okhttp3.Request request = requestBuilder.build();
        // Any Exception from sending is logged and swallowed, and a non-success status
        // is only logged, so the job always ends with Unit. The response is closed on
        // both paths.
        try {
            final OkHttpClient client = Analytics.httpClient;
            final okhttp3.Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    Logger2.tree.w("GA Measurement Protocol status: " + response.code());
                }
            }
            catch (Throwable exception) {
                try {
                    throw exception;
                }
                finally {
                    kotlin.io.CloseableKt.closeFinally(response, exception);
                }
            }
            response.close();
        }
        catch (Exception exception) {
            Logger2.tree.w((Throwable)exception, "GA Measurement Protocol error");
        }
        return Unit.INSTANCE;
    }

    public static void logPageView(Map<String, Object> map, String pageName, String fromPage) {
        LinkedHashMap mutableMap = new LinkedHashMap(map);
        mutableMap.put("page_name", pageName);
        // from_page is added only when fromPage is neither null nor empty.
        if (fromPage != null && fromPage.length() != 0) {
            mutableMap.put("from_page", fromPage);
        }
        logEvent("Page_view", mutableMap);
    }

    /**
     * The collect URL the code names; the setting brironex.analytics.origin (a system property, for
     * example http://127.0.0.1:8080/) sends the events to that origin instead, as a stand-in needs.
     */
    public static String collectUrl(String url) {
        String origin = System.getProperty("brironex.analytics.origin");
        return origin == null ? url : StringsKt.trimEnd(origin, '/') + "/" + StringsKt.substringAfter(StringsKt.substringAfter(url, "://", url), '/', "");
    }

    public static String getOrCreateClientId() {
        SecureStorage secureStorage = SecureStorage.instance;
        String decodeString = SecureStorage.getMmkv().decodeString("user_pseudo_id");
        // A missing or empty stored id is replaced by a new lowercase UUID, which is saved so that
        // later calls and later launches return the same value.
        if (decodeString == null || decodeString.length() == 0) {
            String uuid = UUID.randomUUID().toString();
            String lowerCase = uuid.toLowerCase(Locale.ROOT);
            SecureStorage.getMmkv().encode("user_pseudo_id", lowerCase);
            return lowerCase;
        }
        return decodeString;
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
