/*
 * Stand-in for the sync server, which is not on this machine: a small working replacement on
 * 127.0.0.1 (JDK HttpServer) for tests. It stores every note uploaded to mobile/content/upload
 * (its form fields, file bytes and the AUID header it came with) and answers
 * mobile/content/upload-status from what it stored; both answer 401 to a request without a bearer
 * Authorization, as the hub's socket and ticket routes on the same port do.
 * refuse(...) makes uploads fail with a given HTTP status, so the app's failure policy can be seen;
 * hold keeps an upload's answer back (a slow server); consume(...) stands for the paired desktop
 * taking an upload (a plain stand-in for that side).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Headers;
import okhttp3.MultipartReader;
import okio.Okio;

public final class SyncServer {
    /** One stored upload: the text parts by name, the file part if one was sent, and the sender's AUID. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String auid;
        public String fileName;
        public byte[] fileBytes;
        public volatile boolean consumed;
    }

    private final HttpServer server;
    /** The chat hub's desktop routes (v1/...), served on the same port. */
    public final DesktopHub hub = new DesktopHub();
    /** The relay to the hub's desktops (its websocket has a port of its own). */
    public DesktopRelay relay;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** The uuid of each upload received, in order (a note sent twice is listed twice). */
    public final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile int refuseStatus;
    private volatile String refuseRetryAfter;
    /** While set, an upload is stored and then answered only once it is counted down (a slow answer). */
    public volatile java.util.concurrent.CountDownLatch hold;

    private static SyncServer shared;

    /**
     * The one server of this test run, on the port that the build reserved (brironex.stub.port);
     * without that setting it takes a free port and points the app's hub setting at itself.
     */
    public static synchronized SyncServer shared() throws IOException {
        if (shared == null) {
            shared = new SyncServer(Integer.getInteger("brironex.stub.port", 0));
            if (System.getProperty("brironex.hub.url") == null) {
                System.setProperty("brironex.hub.url", shared.baseUrl());
            }
            shared.relay = new DesktopRelay(shared.hub, shared.front.getLocalPort());
            System.setProperty("brironex.relay.url", shared.relay.url());
        }
        return shared;
    }

    /** Another hub with a relay of its own, as a domestic platform's (its setting is the test's to point). */
    public static SyncServer another() throws IOException {
        SyncServer region = new SyncServer(0);
        region.relay = new DesktopRelay(region.hub, region.front.getLocalPort());
        return region;
    }

    public SyncServer(int port) throws IOException {
        hub.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = new java.net.ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
        acceptEach(front, this::pass, "sync-server");
    }

    /** Serves each connection that server takes on its own daemon thread, until server is closed. */
    static void acceptEach(java.net.ServerSocket server, java.util.function.Consumer<java.net.Socket> serve, String name) {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    java.net.Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve.accept(socket), name);
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, name + "-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The port's one listener: the hub's chat websocket is served here, every other request goes on to the HttpServer. */
    private final java.net.ServerSocket front;

    private void pass(java.net.Socket socket) {
        try (socket) {
            java.io.InputStream in = socket.getInputStream();
            java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            if (head.toString(StandardCharsets.ISO_8859_1).startsWith("GET /v1/mobile/connections/ws")) {
                String authorization = head.toString(StandardCharsets.ISO_8859_1).replaceFirst("(?s).*\r\n[Aa]uthorization: ([^\r]*)\r\n.*", "$1");
                hub.mobile(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(head.toByteArray()), in), socket.getOutputStream(), authorization, socket);
                return;
            }
            if (head.toString(StandardCharsets.ISO_8859_1).startsWith("GET /api/brironex/ipc")) {
                String cookie = head.toString(StandardCharsets.ISO_8859_1).replaceFirst("(?s).*\r\n[Cc]ookie: ([^\r]*)\r\n.*", "$1");
                hub.ipc(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(head.toByteArray()), in), socket.getOutputStream(), cookie);
                return;
            }
            if (head.toString(StandardCharsets.ISO_8859_1).startsWith("GET /v1/chat/ws")) {
                hub.chat(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(head.toByteArray()), in), socket.getOutputStream());
                return;
            }
            try (java.net.Socket inner = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                inner.getOutputStream().write(head.toByteArray());
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(inner.getOutputStream());
                        inner.shutdownOutput();
                    } catch (IOException closed) {
                        // the other side ended
                    }
                }, "sync-server-pass");
                up.setDaemon(true);
                up.start();
                inner.getInputStream().transferTo(socket.getOutputStream());
            }
        } catch (Exception closed) {
            // the connection ended
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    public Upload upload(String uuid) {
        return uploads.get(uuid);
    }

    /** What the paired desktop does when it takes an upload: its status then reads consumed. */
    public void consume(String uuid) {
        uploads.get(uuid).consumed = true;
    }

    /** Uploads fail with this status (and Retry-After seconds when not null) until accept(). */
    public void refuse(int status, String retryAfterSeconds) {
        refuseRetryAfter = retryAfterSeconds;
        refuseStatus = status;
    }

    public void accept() {
        refuseStatus = 0;
    }

    public void stop() throws IOException {
        front.close();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/health")) {
                respond(exchange, 200, "{\"status\":\"ok\"}");
            } else if (path.startsWith("/mobile/content/upload") && !String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).matches("Bearer \\S+")) {
                exchange.getRequestBody().readAllBytes();
                respond(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else if (path.equals("/mobile/content/upload") && exchange.getRequestMethod().equals("POST")) {
                receiveUpload(exchange);
            } else if (path.equals("/mobile/content/upload-status")) {
                Upload upload = uploads.get(query(exchange, "uuid"));
                if (upload == null) {
                    respond(exchange, 404, "{\"error\":\"unknown uuid\"}");
                } else {
                    respond(exchange, 200, "{\"uuid\":" + json(upload.fields.get("uuid")) + ",\"status\":\"uploaded\",\"consumed\":" + upload.consumed + "}");
                }
            } else if (!hub.handle(exchange, path)) {
                respond(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException | IOException | org.json.JSONException e) {
            respond(exchange, 400, "{\"error\":" + json(String.valueOf(e.getMessage())) + "}");
        }
    }

    private void receiveUpload(HttpExchange exchange) throws IOException {
        if (refuseStatus != 0) {
            exchange.getRequestBody().readAllBytes();
            if (refuseRetryAfter != null) {
                exchange.getResponseHeaders().add("Retry-After", refuseRetryAfter);
            }
            respond(exchange, refuseStatus, "{\"error\":\"refused\"}");
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null ? null : contentType.replaceFirst(".*boundary=", "");
        if (contentType == null || !contentType.startsWith("multipart/form-data") || boundary.isEmpty()) {
            respond(exchange, 400, "{\"error\":\"multipart body expected\"}");
            return;
        }
        Upload upload = new Upload();
        upload.auid = exchange.getRequestHeaders().getFirst("AUID");
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Headers headers = part.headers();
                String disposition = headers.get("Content-Disposition");
                String name = attribute(disposition, "name");
                String fileName = attribute(disposition, "filename");
                if (fileName != null) {
                    upload.fileName = fileName;
                    upload.fileBytes = part.body().readByteArray();
                } else {
                    upload.fields.put(name, part.body().readUtf8());
                }
            }
        }
        String uuid = upload.fields.get("uuid");
        if (uuid == null || uuid.isEmpty() || !upload.fields.containsKey("content_type")) {
            respond(exchange, 400, "{\"error\":\"uuid and content_type are required\"}");
            return;
        }
        uploads.put(uuid, upload);
        received.add(uuid);
        java.util.concurrent.CountDownLatch held = hold;
        if (held != null) {
            try {
                held.await();
            } catch (InterruptedException stopped) {
                Thread.currentThread().interrupt();
            }
        }
        respond(exchange, 200, "{\"uuid\":" + json(uuid) + ",\"status\":\"uploaded\"}");
    }

    private static String attribute(String disposition, String key) {
        if (disposition == null) return null;
        for (String piece : disposition.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    static String query(HttpExchange exchange, String key) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String json(String value) {
        if (value == null) return "null";
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
