/*
 * The hub client of a mobile (workspace) account: its session (AuthSession) and the hashed device
 * id, and JSON requests to the hub that the account's platform config names (the setting
 * brironex.hub.url, as for the default hub, points it at another server). A reply outside 2xx
 * throws ApiException with its status and the hub's error code. getSessionConfig, moved here from
 * ContentHelper (which stays out of the build), builds it for the current account.
 */
package unnamed;

import kotlin.Pair;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HubClient {
    /**
     * Pairs the account a HubClient was built for (first) with that client (second);
     * getSessionConfig reuses it only while the current account equals first, and replaces it
     * otherwise.
     */
    public static Pair cachedSession;

    public final AuthSession session;
    public final String deviceId;
    private final OkHttpClient http = new OkHttpClient();

    public HubClient(AuthSession session, String deviceId) {
        this.session = session;
        this.deviceId = deviceId;
    }

    /** Sends body (none for null) with the session's access token and returns the parsed JSON reply. */
    public Object requestJson(String method, String path, JSONObject body) throws IOException, JSONException {
        ProfileEntry account = session.currentEntry();
        RequestBody content = body == null ? null : RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(baseUrl(account) + path)
                .header("Authorization", "Bearer " + account.tokens.accessToken)
                .header("X-Mobile-Device-Id", deviceId).method(method, content).build();
        try (Response response = http.newCall(request).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                JSONObject error = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                throw new ApiException(response.code(), error.optString("error", "REQUEST_FAILED"));
            }
            return new JSONTokener(text).nextValue();
        }
    }

    /** The hub the account's platform config names, or the one the setting brironex.hub.url gives. */
    public static String baseUrl(ProfileEntry account) throws JSONException {
        String setting = System.getProperty("brironex.hub.url");
        String hub = setting != null ? setting : account.config.toJson().getJSONObject("hub").getString("api_base_url");
        return hub.replaceAll("/+$", "");
    }

    /**
     * Returns null when the current account has no id. Otherwise it returns the cached client if
     * that client was built for an equal account. If not, it builds a new HubClient from an
     * AuthSession and the hashed device id, and that client replaces the cache. The method is
     * synchronized on the class.
     */
    public static synchronized HubClient getSessionConfig() {

        SecureStorage storage = SecureStorage.instance;
        AccountVault config = SecureStorage.getConfig();
        Account account = config.getCurrentAccount();
        if (account.activeAccountId == null) {
            return null;
        }

        Pair c = cachedSession;

        if (c != null) {
            // Reuse is decided by equality with the stored account, not by identity.
            Pair cached = (ObjectUtils.equal(c.getFirst(), account) ? c : null);
            if (cached != null) {
                return (HubClient) cached.getSecond();
            }
        }

        ConnectionFactory provider = new ConnectionFactory();
        AccountStorage legacyStore = SecureStorage.getLegacyStore();

        // The session is handed the platform's token refresh (ConnectionFactory, a stand-in for the
        // platform's sign-in service, which is not in the tree).
        AuthSession sessionHolder = new AuthSession(legacyStore, config, account, provider);

        String deviceId = SecureStorage.getOrCreateDeviceId();

        Charset UTF_8 = StandardCharsets.UTF_8;

        byte[] bytes = deviceId.getBytes(UTF_8);

        MessageDigest instance;
        try {
            // Every Java platform must provide SHA-256, so the catch is not expected to run; if it
            // does, it rethrows the exception unchecked.
            instance = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }

        byte[] digest = instance.digest(bytes);

        StringBuilder sb = new StringBuilder();

        sb.append("");

        int index = 0;

        // Builds lowercase hex with no separators: each of the 32 digest bytes becomes two chars,
        // and negative bytes print unsigned, e.g. -1 gives "ff". The resulting id is 64 chars.
        for (byte b : digest) {
            index++;

            if (index > 1) {
                sb.append("");
            }
            sb.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));

        }
        sb.append("");

        HubClient client = new HubClient(sessionHolder, sb.toString());

        // The cache is replaced only after construction succeeds, so a later call for a different
        // account evicts this client.
        cachedSession = new Pair(account, client);
        return client;
    }

    // Rethrows the given throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
