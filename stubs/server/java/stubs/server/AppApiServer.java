/*
 * Stand-in for the app API and its sign-in, which are not on this machine: a plain replacement
 * on 127.0.0.1 (JDK HttpServer) for tests, so the app's account code can run. It registers apps
 * (app/register), hands out scan-code tokens for an auid (issueScanToken, as the desktop that shows
 * the QR code would), signs the phone in with one (auth/scan-code/login), refreshes tokens
 * (token/refresh_token, 441 once a sign-in is expired) and unbinds the phone
 * (DELETE user/mobile-devices/current). Tokens are JWT-shaped with auid and exp claims; it does
 * not check signatures. It also takes the app's diagnostics (POST api/v1/user-error-logs, an auid
 * and a zip file in a multipart form), keeps them in errorLogs and answers code 0, or code 400 when
 * a part is missing; while refuseErrorLogs is set it answers that HTTP status instead. The app's
 * update check reads the newest Android release from app/android/latest (latestAndroidRelease).
 * A platform's config URL (its path, as ApiClients points the host here) answers the config that
 * platform publishes (platformConfigs).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import okhttp3.MultipartReader;
import okio.Okio;
import org.json.JSONObject;

public final class AppApiServer {
    private final HttpServer server;
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, Long> scanTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    private final Set<Long> expired = ConcurrentHashMap.newKeySet();
    /** auid of each phone currently bound (signed in and not unbound). */
    public final Set<Long> boundDevices = ConcurrentHashMap.newKeySet();
    /** Lifetime in seconds of the access tokens handed out from now on. */
    public volatile long accessLifetimeSeconds = 30L * 24 * 3600;
    /** While set and closed, a token refresh that arrives waits (up to 20 s) for it to open, as on a slow network; refreshesArrived counts them. */
    public volatile CountDownLatch refreshGate;
    public volatile int refreshesArrived;

    /** One received diagnostics upload: the auid part and the file part. */
    public static final class ErrorLog {
        public String auid;
        public String fileName;
        public byte[] file;
    }

    /** The diagnostics received on api/v1/user-error-logs, in order. */
    public final List<ErrorLog> errorLogs = new CopyOnWriteArrayList<>();
    /** An HTTP status that api/v1/user-error-logs answers while it is not 0. */
    public volatile int refuseErrorLogs;
    /** The newest Android release that app/android/latest offers the update check; none (404) while null. */
    public volatile JSONObject latestAndroidRelease;
    /** The configs the platforms publish, by their config URL's path. */
    public final Map<String, String> platformConfigs = new ConcurrentHashMap<>();

    private static AppApiServer shared;

    /** One server for the test run, with the app's API setting (brironex.api.origin) pointed at it. */
    public static synchronized AppApiServer shared() throws IOException {
        if (shared == null) {
            shared = new AppApiServer();
        }
        System.setProperty("brironex.api.origin", shared.baseUrl());
        return shared;
    }

    public AppApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // Requests are answered side by side, as by the real service (a held refresh holds no other).
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A one-time sign-in token for auid, as the QR code on the desktop carries it. */
    public String issueScanToken(long auid) {
        String token = jwt(auid, 600);
        scanTokens.put(token, auid);
        return token;
    }

    /** From now on the sign-in of auid is expired: refreshes answer 441, its tokens 401. */
    public void expire(long auid) {
        expired.add(auid);
    }

    private String jwt(long auid, long lifetimeSeconds) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        long exp = System.currentTimeMillis() / 1000 + lifetimeSeconds;
        String header = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(("{\"auid\":" + auid + ",\"exp\":" + exp + ",\"jti\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + ".stand-in";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/app/register") && method.equals("GET")) {
                String appId = "app-" + UUID.randomUUID();
                String appKey = UUID.randomUUID().toString();
                appKeys.put(appId, appKey);
                ok(exchange, new JSONObject().put("app_id", appId).put("app_key", appKey));
            } else if (path.equals("/auth/scan-code/login") && method.equals("POST")) {
                login(exchange);
            } else if (path.equals("/token/refresh_token") && method.equals("POST")) {
                refresh(exchange);
            } else if (path.equals("/api/v1/user-error-logs") && method.equals("POST")) {
                receiveErrorLog(exchange);
            } else if (path.equals("/app/android/latest") && method.equals("GET") && latestAndroidRelease != null) {
                respond(exchange, 200, latestAndroidRelease.toString());
            } else if (method.equals("GET") && platformConfigs.containsKey(path)) {
                respond(exchange, 200, platformConfigs.get(path));
            } else if (path.equals("/user/mobile-devices/current") && method.equals("DELETE")) {
                Long auid = signedIn(exchange);
                if (auid == null) {
                    respond(exchange, 401, "{\"code\":401,\"msg\":\"unauthorized\"}");
                } else if (boundDevices.remove(auid)) {
                    ok(exchange, new JSONObject().put("binding_id", "binding-" + auid).put("revoked_count", 1));
                } else {
                    respond(exchange, 409, "{\"code\":409,\"error_code\":\"MOBILE_DEVICE_NOT_LINKED\"}");
                }
            } else {
                respond(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            }
        } catch (Exception e) {
            respond(exchange, 500, "{\"code\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private void login(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        long auid = request.getLong("auid");
        Long owner = scanTokens.remove(request.optString("scan_token"));
        if (owner == null || owner != auid) {
            respond(exchange, 200, "{\"code\":401,\"msg\":\"invalid scan token\",\"data\":null}");
            return;
        }
        expired.remove(auid);
        boundDevices.add(auid);
        JSONObject user = new JSONObject().put("auid", auid).put("nickname", "User " + auid);
        ok(exchange, tokens(auid).put("brironex_user", user));
    }

    private void receiveErrorLog(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        ErrorLog log = new ErrorLog();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), contentType.replaceFirst(".*boundary=", ""))) {
                MultipartReader.Part part;
                while ((part = reader.nextPart()) != null) {
                    String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                    if (disposition.contains("filename=")) {
                        log.fileName = disposition.replaceFirst(".*filename=\"?([^\";]*).*", "$1");
                        log.file = part.body().readByteArray();
                    } else if (disposition.contains("name=\"auid\"")) {
                        log.auid = part.body().readUtf8();
                    }
                }
            }
        }
        if (refuseErrorLogs != 0) {
            respond(exchange, refuseErrorLogs, "{\"code\":" + refuseErrorLogs + ",\"message\":\"refused\"}");
        } else if (log.auid == null || log.file == null) {
            respond(exchange, 200, "{\"code\":400,\"message\":\"auid and file are required\"}");
        } else {
            errorLogs.add(log);
            respond(exchange, 200, "{\"code\":0,\"message\":\"ok\"}");
        }
    }

    private void refresh(HttpExchange exchange) throws Exception {
        refreshesArrived++;
        CountDownLatch gate = refreshGate;
        if (gate != null) {
            gate.await(20, TimeUnit.SECONDS);
        }
        String refreshToken = exchange.getRequestHeaders().getFirst("X-Authorization");
        Long auid = refreshToken == null ? null : refreshTokens.get(refreshToken);
        String appId = exchange.getRequestHeaders().getFirst("appid");
        if (auid == null || !String.valueOf(auid).equals(exchange.getRequestHeaders().getFirst("auid")) || !appKeys.containsKey(appId)) {
            respond(exchange, 401, "{\"code\":401,\"msg\":\"unknown refresh token\"}");
        } else if (expired.contains(auid)) {
            respond(exchange, 441, "{\"code\":441,\"msg\":\"sign-in expired\"}");
        } else {
            refreshTokens.remove(refreshToken);
            ok(exchange, tokens(auid));
        }
    }

    private JSONObject tokens(long auid) throws Exception {
        String access = jwt(auid, accessLifetimeSeconds);
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, auid);
        refreshTokens.put(refresh, auid);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh);
    }

    /** The auid whose current, unexpired access token signs this request; null otherwise. */
    private Long signedIn(HttpExchange exchange) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring(7);
        Long auid = accessTokens.get(token);
        if (auid == null || expired.contains(auid) || !String.valueOf(auid).equals(exchange.getRequestHeaders().getFirst("AUID"))) {
            return null;
        }
        // A token past its exp claim is refused, as the real service refuses it.
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
        return claims.getLong("exp") > System.currentTimeMillis() / 1000 ? auid : null;
    }

    private void ok(HttpExchange exchange, JSONObject data) throws IOException {
        respond(exchange, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":" + (data == null ? "null" : data.toString()) + "}");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
