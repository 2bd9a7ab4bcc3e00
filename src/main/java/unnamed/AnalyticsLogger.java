/*
 * Builds analytics events as JSON and hands each one to a background task. logClick and
 * logPageView copy the caller's map, add their own key, and pass it to sendEvent. sendEvent merges
 * the map with eleven fixed device and session fields, adds the stored account id, and wraps
 * everything in a batch holding one event. getUserPseudoId creates and stores a random id in
 * SecureStorage.mmkv on first use, so that storage has to be initialized before events can be
 * built. The shared httpClient and coroutine scope are created once, when the class loads.
 */
package unnamed;
import java.util.concurrent.TimeUnit;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.os.Build;

import com.tencent.mmkv.MMKV;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AnalyticsLogger {
    public static final MediaType JSON_MEDIA_TYPE = LibraryUtils.parseMimeType("application/json");
    /**
     * Whole seconds, so 1700000123456 ms becomes 1700000123; every event sent while this class
     * stays loaded carries the same value.
     */
    public static final long sessionId = System.currentTimeMillis() / 1000L; // 모듈 로드 시 1회 초기화

    public static final OkHttpClient httpClient;

    static {
        Pattern typePattern = MediaType.TYPE_PATTERN;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The same 10-second limit applies to connecting, reading and writing on every request
        // made through httpClient.
        long timeoutSeconds = 10;
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    /**
     * Tasks launched in this scope run on Dispatchers.IO threads rather than on the caller's
     * thread.
     */
    public final static CoroutineScope scope =
            CoroutinesKt.CoroutineScope(CoroutineContexts.plus(LibraryUtils.newJob(), Dispatchers.getIO()));

    /**
     * params is copied before click_type is added, so the caller's map stays unchanged and any
     * click_type already in it is replaced.
     */
    public static void logClick(String clickType, Map params) {
        LinkedHashMap params2 = new LinkedHashMap(params);
        params2.put("click_type", clickType);
        sendEvent("Click", params2);
    }

    public static void logPageView(
            Map params,
            String pageName,
            String fromPage
    ) {
        LinkedHashMap params2 = new LinkedHashMap(params);
        params2.put("page_name", pageName);
        // A null or empty fromPage leaves from_page out of the event instead of sending a blank
        // value.
        if (fromPage != null && fromPage.length() != 0) {
            params2.put("from_page", fromPage);
        }
        sendEvent("Page_view", params2);
    }

    public static void sendEvent(String eventName, LinkedHashMap params) {
        try {
            // ── 1. event_message params 구성 ──
            long timestampMs = System.currentTimeMillis();
            // The millisecond time followed by a dash and a random UUID gives each event a
            // distinct id.
            Object eventId = timestampMs + "-" + UUID.randomUUID();
            // event_timestamp is in seconds and timestamp is in milliseconds, both taken from the
            // same clock reading.
            long eventTimestamp = timestampMs / 1000L;
            // On first use this call also creates and stores the pseudo id, so the later call for
            // client_id returns the same stored value.
            String userPseudoId = getUserPseudoId();
            Object appVersion = "3.22.0";
            String rawDeviceModel = Build.MANUFACTURER + " " + Build.MODEL;
            Object deviceModel = StringUtils.trim((CharSequence) rawDeviceModel).toString();
            Object timezone = TimeZone.getDefault().getID();
            Object engagementTimeMsec = 100;

            // Sized for the eleven fixed fields that follow; user_id and the custom parameters may
            // grow it.
            LinkedHashMap eventParams = new LinkedHashMap(
                    MapsKt.mapCapacity(11)
            );
            // 1) 고정 필드
            MapsKt.putAll(eventParams, new Pair[]{
                    new Pair("event_id", eventId),
                    new Pair("event_timestamp", eventTimestamp),
                    new Pair("timestamp", timestampMs),
                    new Pair("user_pseudo_id", userPseudoId),
                    new Pair("platform", "android"),
                    new Pair("app_version", appVersion),
                    new Pair("os_version", Build.VERSION.RELEASE),
                    new Pair("device_model", deviceModel),
                    new Pair("timezone", timezone),
                    new Pair("session_id", sessionId),
                    new Pair("engagement_time_msec", engagementTimeMsec)
            });

            // 2) user_id
            MMKV storage = SecureStorage.mmkv;
            // Without initialized storage, no batch is built or launched for this event.
            if (storage == null) {
                Errors.illegalState("SecureStorage not initialized. Call init() first.");
                return;
            }
            String userId = storage.decodeString("auid");
            // An empty stored account id counts as absent, so user_id is added only for a
            // non-empty value.
            if (userId == null || userId.length() <= 0) {
                userId = null;
            }

            if (userId != null) {
                eventParams.put("user_id", userId);
            }

            // 3) 이벤트별 커스텀 파라미터
            Set entryes = params.entrySet();

            // Custom parameters are added after the fixed fields, so a custom key with the same
            // name, such as platform, replaces the fixed value. Keys are cast to String, so a map
            // with non-String keys fails here with a ClassCastException.
            for (Object item : entryes) {
                Map.Entry localEntry = (Map.Entry) item;
                String key = (String) localEntry.getKey();
                Object value = localEntry.getValue();

                // JSONObject에 직접 put 가능한 공통 타입은 그대로, 나머지는 변환
                if (value != null) {
                    // Strings, Integer, Long, Double and Boolean pass through unchanged; every
                    // other type is converted into one of these forms before it reaches
                    // JSONObject.
                    if (value instanceof String) {
                        // 빈 문자열 → null → 필드 생략
                        if (((String) value).length() <= 0) {
                            value = null;
                        }
                    } else if (!(value instanceof Integer) && !(value instanceof Long)
                            && !(value instanceof Double) && !(value instanceof Boolean)) {
                        // A Float is widened to a Double, so 1.5f becomes 1.5. A Map becomes JSON
                        // text such as {"a":1}, and a List becomes text such as [1,2], so nested
                        // values are sent as strings rather than objects. Anything else is sent as
                        // its toString result.
                        if (value instanceof Float) {
                            value = ((Number) value).doubleValue();
                        } else if (value instanceof Map) {
                            value = new JSONObject((Map<?, ?>) value).toString();
                        } else if (value instanceof List) {
                            value = new JSONArray((Collection<?>) value).toString();
                        } else {
                            value = ((Object) value).toString();
                        }
                    }
                } else {
                    value = null;
                }
                // Null values and empty strings never reach eventParams, so those keys are left
                // out rather than sent as null.
                if (value != null) {
                    eventParams.put(key, value);
                }
            }

            // ── 2. 전송 JSON 구성 ──
            long timestampMicros = System.currentTimeMillis() * 1000L;

            JSONObject batchJson = new JSONObject();
            batchJson.put("client_id", getUserPseudoId());
            batchJson.put("timestamp_micros", timestampMicros);

            MMKV batchStorage = SecureStorage.mmkv;
            if (batchStorage == null) {
                Errors.illegalState("SecureStorage not initialized. Call init() first.");
                return;
            }
            // The account id is read again with the same empty-means-absent rule, so when set,
            // user_id appears both at batch level and inside the event params.
            String batchUserId = batchStorage.decodeString("auid");
            if (batchUserId == null || batchUserId.length() <= 0) {
                batchUserId = null;
            }

            if (batchUserId != null) {
                batchJson.put("user_id", batchUserId);
            }
            // The batch always carries exactly one event, whose params object is built from the
            // merged eventParams map.
            batchJson.put("events", new JSONArray()
                    .put(new JSONObject()
                            .put("name", eventName)
                            .put("params", new JSONObject(eventParams))));

            // ── 3. 백그라운드 코루틴에서 실행 ──
            CoroutineLauncher.launch(scope, null, null, new BackgroundTaskLambda(batchJson, null, 3), 3);
        } catch (Throwable thrown) {
            // Every failure while building, including checked exceptions from org.json put calls,
            // reaches the caller unchanged; the throw keyword only satisfies the compiler, because
            // sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the stored id if it is non-empty. Otherwise, including when the stored value is
     * empty, it creates a lowercase random UUID, saves it under user_pseudo_id and returns it.
     */
    public static String getUserPseudoId() {
        String key = "user_pseudo_id";

        MMKV storage = SecureStorage.mmkv;
        if (storage == null) {
            Errors.illegalState("SecureStorage not initialized. Call init() first.");
            return null;
        }
        String existingId = storage.decodeString(key);

        if (existingId != null && existingId.length() != 0) {
            return existingId;
        } else {
            String newId = UUID.randomUUID().toString();
            // Locale.ROOT keeps the lowercase conversion independent of the device language.
            String lowerId = newId.toLowerCase(Locale.ROOT);
            MMKV writeStorage = SecureStorage.mmkv;
            if (writeStorage == null) {
                Errors.illegalState("SecureStorage not initialized. Call init() first.");
                return null;
            }
            writeStorage.encode(key, lowerId);
            return lowerId;
        }
    }

    // 검사 예외(JSONException 등)를 선언 없이 그대로 다시 던진다
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
