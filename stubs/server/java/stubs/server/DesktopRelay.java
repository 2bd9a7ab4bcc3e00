/*
 * Stand-in for the relay and the paired desktop behind it (neither is on this machine): a plain
 * websocket server on 127.0.0.1 (JDK sockets only) at /v1/relay/ws, subprotocol brironex-relay.v1,
 * for the desktops that DesktopHub keeps. It speaks what the app's relay classes write and read:
 * text frames carry JSON control messages (hello, open/opened/open_failed, credit, close), binary
 * frames carry a channel's bytes after its id (four bytes, big-endian), with credit-based flow
 * control both ways. Each channel is a desktop's JSON-RPC 2.0, one object a line: cli.authenticate,
 * remoteDesktop.open (a session whose stream, the line {"type":"stream","session_id","token"} on a
 * channel of its own, is the desktop's screen, served by DesktopHub), remoteWeb.loopback (a session whose
 * streams reach the desktop's web server, DesktopHub, with a cookie that admits them), remoteWeb.listen, remoteWeb.readFile, remoteWeb.fileVersion, remoteWeb.invoke (mainAPI.coremioChat,
 * mainAPI.ingestUrl, mainAPI.inspectLocalPath, mainAPI.openLocalFile, mainAPI.wordEnsurePreviewPdf (the
 * Word preview PDF the test gave the desktop, for the file's current version),
 * mainAPI.getMeetingHighlightsCapability, mainAPI.importMobileMeetingHighlights: a meeting whose
 * highlight and audio paths are files the desktop was handed is kept; mainAPI.getNoteListWithFilters,
 * mainAPI.getMeetingById and mainAPI.retryMeetingProcess: its notes, a recording's processing state,
 * a failed one processed again) answered from what the desktop
 * was given (its files, its Coremio chat's state); a desktop that is offline cannot be opened (target_offline), and one that is
 * too old answers "method not found" to everything past authentication. breakConnections resets
 * every connection (no close frame), as a relay whose process is gone. SyncServer starts it and
 * points the app's setting `brironex.relay.url` at it.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DesktopRelay {
    static final int MAX_PAYLOAD = 16384;
    static final int WINDOW = 65536;
    /** The most bytes of a file that one remoteWeb.readFile answers. */
    static final int READ_CHUNK = 8192;

    private final DesktopHub hub;
    /** Where the desktops' remote-desktop screens are served (DesktopHub, on SyncServer's port). */
    private final int screenPort;
    private final ServerSocket server;

    DesktopRelay(DesktopHub hub, int screenPort) throws IOException {
        this.hub = hub;
        this.screenPort = screenPort;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        SyncServer.acceptEach(server, this::serve, "desktop-relay");
    }

    /** The open channels, where a desktop's pushes go. */
    private final java.util.Set<Channel> live = ConcurrentHashMap.newKeySet();

    /** What a desktop does when something the app listens to changes: a notification on its channels. */
    public void push(String desktopId, String channel, JSONArray args) throws Exception {
        byte[] line = (new JSONObject().put("jsonrpc", "2.0").put("method", "remoteWeb.event")
                .put("params", new JSONObject().put("channel", channel).put("args", args)) + "\n").getBytes(StandardCharsets.UTF_8);
        for (Channel open : live) {
            if (open.desktop.id.equals(desktopId) && open.stream == null && open.desktop.listening.contains(channel)) {
                send(open.out, open.id, open, line);
            }
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/v1/relay/ws";
    }

    /** One channel to a desktop: its request bytes up to the next newline, and the credit the app granted. */
    private static final class Channel {
        final DesktopHub.Desktop desktop;
        final OutputStream out;
        final long id;
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int credit = WINDOW;
        boolean closed;
        /** Set once the channel carries a remote-desktop stream: the connection to the desktop's screen. */
        volatile Socket stream;

        Channel(DesktopHub.Desktop desktop, OutputStream out, long id) {
            this.desktop = desktop;
            this.out = out;
            this.id = id;
        }
    }

    /** The app's connections that are open now. */
    private final java.util.Set<Socket> connections = ConcurrentHashMap.newKeySet();

    /** Resets every connection (no close frame), as when the relay's process is gone. */
    public void breakConnections() {
        for (Socket socket : connections) {
            try {
                socket.setSoLinger(true, 0);
                socket.close();
            } catch (IOException closed) {
                // The app closed it meanwhile.
            }
        }
    }

    private void serve(Socket socket) {
        Map<Long, Channel> channels = new ConcurrentHashMap<>();
        ExecutorService calls = Executors.newSingleThreadExecutor();
        connections.add(socket);
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            if (!handshake(in, out, "/v1/relay/ws", "brironex-relay.v1")) return;
            sendText(out, new JSONObject().put("type", "hello").put("protocol", 1).put("max_payload", MAX_PAYLOAD)
                    .put("initial_window", WINDOW).put("max_channels", 8));
            long nextId = 1;
            while (true) {
                int first = in.read();
                if (first < 0) return;
                int opcode = first & 0x0f;
                byte[] payload = readPayload(in);
                if (opcode == 8) return;
                if (opcode == 9) {
                    writeFrame(out, 10, payload);
                } else if (opcode == 1) {
                    JSONObject message = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    String type = message.optString("type");
                    long id = message.optLong("channel");
                    if (type.equals("open")) {
                        DesktopHub.Desktop desktop = hub.desktops.get(message.optString("target"));
                        if (desktop == null || !desktop.online) {
                            sendText(out, new JSONObject().put("type", "open_failed")
                                    .put("request_id", message.optString("request_id")).put("code", "target_offline"));
                        } else {
                            long channelId = nextId++;
                            Channel channel = new Channel(desktop, out, channelId);
                            channels.put(channelId, channel);
                            live.add(channel);
                            sendText(out, new JSONObject().put("type", "opened")
                                    .put("request_id", message.optString("request_id")).put("channel", channelId));
                        }
                    } else if (type.equals("credit") && channels.containsKey(id)) {
                        Channel channel = channels.get(id);
                        synchronized (channel) {
                            channel.credit += message.optInt("bytes");
                            channel.notifyAll();
                        }
                    } else if (type.equals("close") && channels.containsKey(id)) {
                        close(channels.remove(id));
                    }
                } else if (opcode == 2) {
                    long id = ByteBuffer.wrap(payload, 0, 4).getInt() & 0xffffffffL;
                    Channel channel = channels.get(id);
                    if (channel == null) continue;
                    // The bytes are taken at once, so the app gets its credit back.
                    sendText(out, new JSONObject().put("type", "credit").put("channel", id).put("bytes", payload.length - 4));
                    for (int i = 4; i < payload.length; i++) {
                        if (channel.stream != null) {
                            channel.stream.getOutputStream().write(payload, i, payload.length - i);
                            break;
                        }
                        if (payload[i] != '\n') {
                            channel.line.write(payload[i]);
                            continue;
                        }
                        String request = channel.line.toString(StandardCharsets.UTF_8);
                        channel.line.reset();
                        JSONObject line = new JSONObject(request);
                        if (line.optString("type").equals("stream")) {
                            openStream(out, id, channel, line);
                        } else {
                            calls.execute(() -> answer(out, id, channel, request));
                        }
                    }
                }
            }
        } catch (Exception ended) {
            // The app closed the socket, or sent what a relay would refuse.
        } finally {
            connections.remove(socket);
            calls.shutdownNow();
            for (Channel channel : channels.values()) close(channel);
        }
    }

    private void close(Channel channel) {
        live.remove(channel);
        synchronized (channel) {
            channel.closed = true;
            channel.notifyAll();
        }
        try {
            if (channel.stream != null) channel.stream.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /** A stream of a session the desktop opened: the channel's bytes go to its screen and back. */
    private void openStream(OutputStream out, long id, Channel channel, JSONObject line) throws IOException, JSONException {
        String token = channel.desktop.remoteSessions.get(line.optString("session_id"));
        if (token == null || !token.equals(line.optString("token"))) {
            sendText(out, new JSONObject().put("type", "closed").put("channel", id).put("code", "invalid_stream"));
            close(channel);
            return;
        }
        Socket screen = new Socket(InetAddress.getLoopbackAddress(), screenPort);
        channel.stream = screen;
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[MAX_PAYLOAD];
            try {
                InputStream in = screen.getInputStream();
                for (int read; (read = in.read(buffer)) > 0; ) send(out, id, channel, java.util.Arrays.copyOf(buffer, read));
            } catch (Exception ended) {
                // The screen or the channel was closed.
            }
        }, "desktop-relay-stream");
        pump.setDaemon(true);
        pump.start();
    }

    /** Runs one JSON-RPC request on the channel's desktop and writes the reply line back. */
    private void answer(OutputStream out, long id, Channel channel, String line) {
        try {
            JSONObject request = new JSONObject(line);
            JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
            try {
                reply.put("result", call(channel.desktop, request.getString("method"), request.optJSONObject("params")));
            } catch (IllegalStateException error) {
                reply.put("error", new JSONObject().put("code", -32601).put("message", error.getMessage()));
            }
            send(out, id, channel, (reply + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception ended) {
            // The connection is gone.
        }
    }

    /** Writes bytes on a channel in frames that the app's credit allows. */
    private static void send(OutputStream out, long id, Channel channel, byte[] bytes) throws IOException, InterruptedException {
        for (int offset = 0; offset < bytes.length; ) {
            int size;
            synchronized (channel) {
                while (channel.credit == 0 && !channel.closed) channel.wait();
                if (channel.closed) return;
                size = Math.min(Math.min(channel.credit, MAX_PAYLOAD), bytes.length - offset);
                channel.credit -= size;
            }
            byte[] frame = ByteBuffer.allocate(4 + size).putInt((int) id).put(bytes, offset, size).array();
            writeFrame(out, 2, frame);
            offset += size;
        }
    }

    private Object call(DesktopHub.Desktop desktop, String method, JSONObject params) throws JSONException {
        if (method.equals("cli.authenticate")) {
            return new JSONObject().put("ok", !params.optString("accessToken").isEmpty());
        }
        if (desktop.tooOld) throw new IllegalStateException("method not found: " + method);
        if (method.equals("remoteDesktop.open")) {
            if (!desktop.remoteDesktop) throw new IllegalStateException("This device does not allow remote desktop");
            String session = java.util.UUID.randomUUID().toString();
            String token = java.util.UUID.randomUUID().toString();
            desktop.remoteSessions.put(session, token);
            return new JSONObject().put("session_id", session).put("path", "/v1/remote-desktop/" + session + "/")
                    .put("token", token).put("expires_in", 600);
        }
        if (method.equals("remoteWeb.loopback")) {
            // Its web server through the relay: a stream of this session reaches DesktopHub's port.
            String session = java.util.UUID.randomUUID().toString();
            String token = java.util.UUID.randomUUID().toString();
            String cookie = java.util.UUID.randomUUID().toString();
            desktop.remoteSessions.put(session, token);
            desktop.loopbackCookies.add(cookie);
            return new JSONObject().put("session_id", session).put("token", token)
                    .put("cookie_name", "brironex_loopback").put("cookie_value", cookie);
        }
        if (method.equals("remoteWeb.listen")) {
            desktop.listening.clear();
            JSONArray channels = params.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) desktop.listening.add(channels.getString(i));
            return new JSONObject().put("ok", true);
        }
        if (method.equals("remoteWeb.readFile") || method.equals("remoteWeb.fileVersion")) {
            byte[] file = desktop.files.get(params.getString("path"));
            if (file == null) throw new IllegalStateException("Error: ENOENT: no such file");
            if (method.equals("remoteWeb.fileVersion")) {
                return new JSONObject().put("size", file.length).put("sha256", sha256(file));
            }
            int offset = (int) Math.min(params.optLong("offset"), file.length);
            int end = Math.min(file.length, offset + READ_CHUNK);
            byte[] chunk = java.util.Arrays.copyOfRange(file, offset, end);
            return new JSONObject().put("size", file.length).put("data", Base64.getEncoder().encodeToString(chunk));
        }
        if (method.equals("remoteWeb.invoke")) {
            JSONObject invocation = new JSONObject(params.getString("data"));
            String channel = invocation.getString("channel");
            JSONObject data;
            if (channel.equals("mainAPI.coremioChat")) {
                data = new JSONObject().put("connected", desktop.coremioConnected);
            } else if (channel.equals("mainAPI.ingestUrl")) {
                String url = invocation.getJSONArray("args").getJSONObject(0).getString("url");
                data = desktop.ingested.contains(url)
                        ? new JSONObject().put("status", "skipped").put("duplicateOfUrl", url)
                        : new JSONObject().put("status", "queued");
                desktop.ingested.add(url);
            } else if (channel.equals("mainAPI.inspectLocalPath") || channel.equals("mainAPI.openLocalFile")) {
                String path = invocation.getJSONArray("args").getJSONObject(0).getString("path");
                if (channel.equals("mainAPI.openLocalFile")) path = java.net.URLDecoder.decode(path, StandardCharsets.UTF_8);
                byte[] file = desktop.files.get(path);
                if (file == null) {
                    return new JSONObject().put("data", new JSONObject().put("code", 404).put("data", new JSONObject()).toString());
                }
                if (channel.equals("mainAPI.openLocalFile")) desktop.opened.add(path);
                data = new JSONObject().put("directory", false).put("size", file.length).put("mtimeMs", 1.0);
            } else if (channel.equals("mainAPI.wordEnsurePreviewPdf")) {
                // The preview of the Word file as it is now: none when the app names another version.
                JSONObject word = invocation.getJSONArray("args").getJSONObject(0);
                byte[] source = desktop.files.get(word.getString("localPath"));
                String preview = desktop.wordPreviews.get(word.getString("localPath"));
                if (source == null || preview == null || !sha256(source).equals(word.getString("sha256"))) {
                    return new JSONObject().put("data", new JSONObject().put("code", 404).put("data", new JSONObject()).toString());
                }
                byte[] pdf = desktop.files.get(preview);
                data = new JSONObject().put("path", preview).put("size", pdf.length).put("sha256", sha256(pdf));
            } else if (channel.equals("mainAPI.getMeetingHighlightsCapability")) {
                data = new JSONObject().put("supported", desktop.meetingHighlights);
            } else if (channel.equals("mainAPI.importMobileMeetingHighlights")) {
                JSONObject meeting = invocation.getJSONArray("args").getJSONObject(0);
                JSONArray highlights = meeting.getJSONArray("highlights");
                boolean complete = desktop.files.containsKey(meeting.getJSONObject("audio").getString("path"));
                for (int i = 0; i < highlights.length(); i++) complete &= desktop.files.containsKey(highlights.getJSONObject(i).getString("path"));
                if (!complete) {
                    return new JSONObject().put("data", new JSONObject().put("code", 404).put("message", "file not found").toString());
                }
                desktop.meetings.add(meeting);
                data = new JSONObject().put("meetingId", "meeting-" + desktop.meetings.size());
            } else if (channel.equals("mainAPI.getNoteListWithFilters")) {
                // One page of its notes, newest first, that pass a filter: its type and one of its sources.
                JSONObject query = invocation.getJSONArray("args").getJSONObject(0);
                JSONArray filters = query.optJSONArray("noteFilters");
                java.util.List<JSONObject> found = new java.util.ArrayList<>();
                for (JSONObject note : desktop.notes.values()) {
                    boolean passes = filters == null || filters.length() == 0;
                    for (int i = 0; !passes && i < filters.length(); i++) {
                        JSONObject filter = filters.getJSONObject(i);
                        JSONArray sources = filter.getJSONArray("noteSources");
                        for (int j = 0; j < sources.length(); j++) {
                            passes |= filter.optString("noteType").equals(note.optString("noteType"))
                                    && sources.getString(j).equals(note.optString("noteSource"));
                        }
                    }
                    if (passes) found.add(note);
                }
                found.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
                int size = query.getInt("pageSize");
                int from = Math.min(found.size(), (query.getInt("pageNumber") - 1) * size);
                data = new JSONObject().put("total", found.size())
                        .put("notes", new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
            } else if (channel.equals("mainAPI.getMeetingById") || channel.equals("mainAPI.retryMeetingProcess")) {
                // A meeting's processing, and processing a failed one again.
                JSONObject args = invocation.getJSONArray("args").getJSONObject(0);
                boolean retry = channel.equals("mainAPI.retryMeetingProcess");
                JSONObject note = desktop.notes.get(args.optString(retry ? "meetingNoteId" : "id"));
                if (note == null || retry && !note.optString("processStatus").equals("failed")) {
                    return new JSONObject().put("data", new JSONObject().put("code", note == null ? 404 : 409).put("data", new JSONObject()).toString());
                }
                if (retry) note.put("processStatus", "processing");
                data = note;
            } else {
                throw new IllegalStateException("Error: Unknown IPC channel: " + channel);
            }
            return new JSONObject().put("data", new JSONObject().put("code", 200).put("data", data).toString());
        }
        throw new IllegalStateException("method not found: " + method);
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException missing) {
            throw new IllegalStateException(missing);
        }
    }

    /** Reads the upgrade request; answers 101 for the path with the subprotocol (when one is given) and a bearer token (the desktop's IPC socket checks its cookie before). */
    static boolean handshake(InputStream in, OutputStream out, String path, String protocol) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) return false;
            head.write(b);
        }
        String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        Map<String, String> headers = new ConcurrentHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
        }
        String key = headers.get("sec-websocket-key");
        boolean accepted = lines[0].matches("GET " + path + "[ ?].*") && key != null
                && (protocol == null || headers.getOrDefault("sec-websocket-protocol", "").contains(protocol))
                && (headers.getOrDefault("authorization", "").matches("Bearer \\S+") || path.equals("/api/brironex/ipc"));
        if (!accepted) {
            refuse(out, "401 Unauthorized");
            return false;
        }
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n"
                + (protocol == null ? "" : "Sec-WebSocket-Protocol: " + protocol + "\r\n") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        return true;
    }

    /** Answers an upgrade request with status (such as "401 Unauthorized") and no body. */
    static void refuse(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The rest of a frame after its first byte: the (masked) payload of a client frame. */
    static byte[] readPayload(InputStream in) throws IOException {
        int second = in.read();
        long length = second & 0x7f;
        if (length == 126) length = ByteBuffer.wrap(in.readNBytes(2)).getShort() & 0xffff;
        else if (length == 127) length = ByteBuffer.wrap(in.readNBytes(8)).getLong();
        byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
        byte[] payload = in.readNBytes((int) length);
        if (payload.length < length) throw new IOException("closed");
        for (int i = 0; mask != null && i < payload.length; i++) payload[i] ^= mask[i % 4];
        return payload;
    }

    /** The next text message of a client's socket, its pings answered on the way; null once it closes. */
    static JSONObject readText(InputStream in, OutputStream out) throws IOException, JSONException {
        while (true) {
            int first = in.read();
            if (first < 0) return null;
            byte[] payload = readPayload(in);
            if ((first & 0x0f) == 8) return null;
            if ((first & 0x0f) == 9) writeFrame(out, 10, payload);
            if ((first & 0x0f) == 1) return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        }
    }

    static void sendText(OutputStream out, JSONObject message) throws IOException {
        writeFrame(out, 1, message.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(ByteBuffer.allocate(2).putShort((short) payload.length).array());
            } else {
                out.write(127);
                out.write(ByteBuffer.allocate(8).putLong(payload.length).array());
            }
            out.write(payload);
            out.flush();
        }
    }
}
