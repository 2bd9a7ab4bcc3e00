/*
 * Stand-in for the chat hub's desktop routes (the hub commands the paired desktops, and neither is
 * on this machine): a plain replacement served by SyncServer on 127.0.0.1, so the app's desktop
 * code can run. It keeps the desktops that announced themselves (addDesktop, as a desktop program
 * would when it goes online, with its library items), the desktop the phone is bound to and the
 * WeChat forwarding desktop the phone chose: GET v1/wechat/desktops, GET and PUT
 * v1/wechat/desktop-binding; GET and PUT v1/chat/desktop-binding, GET v1/chat/devices, POST
 * v1/chat/library/read and POST v1/chat/sessions/{s}/messages/{m}/artifacts/{a}/source/resolve and
 * .../citations/{c}/source/resolve (the bound desktop's artifacts and citations), POST v1/chat/attachments (a multipart file it keeps) and POST
 * v1/chat/messages (a message to the bound desktop, naming kept attachments; one whose ask_scope names
 * a stored recording's upload_id is a question about that meeting, which the desktop answers at once
 * from the recording's results: the sentences sharing a word with the question); from these, GET
 * v1/chat/sessions, v1/chat/sessions/{s} and v1/chat/sessions/{s}/messages (the chat history: each
 * posted message with the desktop's streamed answer; PATCH v1/chat/sessions/{s} {"title"} renames a
 * session, DELETE v1/chat/sessions/{s} and v1/chat/messages/{m} delete one from the history), GET v1/chat/attachments/{a}/download (the url of
 * its kept bytes) and GET v1/chat/active-models (the bound desktop's models); answered in the chat
 * hub's envelope {"code","status","data"}. POST api/brironex/files?desktop_id=&name= hands a file to
 * that desktop (or to the desktop whose loopback session's cookie comes with it) (meeting highlights and their recording): it keeps the bytes under a path of its own
 * and answers 201 {"path"}. GET api/brironex/ipc (taken by SyncServer's port, through a loopback session) is
 * that desktop's IPC socket: it imports files it was handed as notes it keeps (ipc). GET v1/chat/ws (taken by SyncServer's port, bearer token required) is the
 * app's chat socket: it first gets a devices.snapshot of the online desktops, then device.changed as
 * a desktop goes on or off line (setOnline), and the bound desktop's answer to a posted message
 * (answer: response.stream.delta and response.stream.end under the message's id and session); the
 * app's "cancel" of a request stops its answer, its "resume" of a session sends that session's
 * answers again. POST v1/mobile/recordings/status {"upload_ids"} answers {"recordings"}: the state of
 * each upload that SyncServer stored (uploaded, processing once the desktop took it, or the state of
 * the desktop's output); GET v1/mobile/recordings/{id}/results answers the desktop's output for a
 * stored upload (recordingResults, as a test sets it), or its state with a null snapshot, 404 if
 * none was stored. The mobile connection socket: POST v1/mobile/connections/tickets (bearer
 * token required) answers a one-use ticket {"ticket","expires_at"} for that token (refuseTickets
 * answers with that status instead); GET v1/mobile/connections/ws (taken by SyncServer's port) takes
 * a bearer ticket it issued, sends connection.ready with protocol_version 1 and an expires_at
 * connectionSeconds ahead, asks connection.auth_required halfway to each expiry and takes an
 * auth.renew with the ticket's token (renewals) with connection.renewed; pushMobile sends an event to
 * the open sockets, dropMobile closes them; refuseSockets answers the upgrade 401.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DesktopHub {
    /** One desktop as the hub knows it. */
    public static final class Desktop {
        public final String id;
        public final String name;
        public volatile boolean online;
        public volatile String platform = "";
        public volatile String appVersion = "";
        public volatile String osVersion = "";
        public final Map<String, JSONObject> library = new ConcurrentHashMap<>();
        /** Sources of the artifacts and of the citations of its chat answers, keyed "session/message/id". */
        public final Map<String, JSONObject> artifacts = new ConcurrentHashMap<>();
        public final Map<String, JSONObject> citations = new ConcurrentHashMap<>();
        /** What it answers over the relay (DesktopRelay): its Coremio chat's connection, and as a too old desktop. */
        public volatile boolean coremioConnected;
        public volatile boolean tooOld;
        /** The channels the app listens to, and the links it was handed to ingest. */
        public final Set<String> listening = ConcurrentHashMap.newKeySet();
        public final Set<String> ingested = ConcurrentHashMap.newKeySet();
        /** Its files by local path, which the app reads and opens over the relay; the opened ones. */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final Set<String> opened = ConcurrentHashMap.newKeySet();
        /** Whether it allows remote desktop, and the sessions it opened (id to stream token). */
        public volatile boolean remoteDesktop = true;
        public final Map<String, String> remoteSessions = new ConcurrentHashMap<>();
        /** The cookies of its loopback sessions (remoteWeb.loopback), which admit requests to its web server. */
        public final Set<String> loopbackCookies = ConcurrentHashMap.newKeySet();
        /** Whether it takes meeting highlights, and the meetings it imported. */
        public volatile boolean meetingHighlights = true;
        public final java.util.List<JSONObject> meetings = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The PDF preview it renders of a Word file, by the Word file's path (the renderer is not rebuilt). */
        public final Map<String, String> wordPreviews = new ConcurrentHashMap<>();
        /** Its notes by id, such as a synced recording's meeting note (noteType, noteSource, createdAt, mobileUploadId, processStatus). */
        public final Map<String, JSONObject> notes = new ConcurrentHashMap<>();
        /** The chat models it has active (GET v1/chat/active-models while it is the bound desktop). */
        public final java.util.List<JSONObject> models = new java.util.concurrent.CopyOnWriteArrayList<>();

        Desktop(String id, String name, boolean online) {
            this.id = id;
            this.name = name;
            this.online = online;
        }
    }

    public final Map<String, Desktop> desktops = new ConcurrentHashMap<>();
    public volatile String wechatDesktopId = "";
    public volatile String boundDesktopId = "";
    /** While set, a desktop choice (PUT v1/chat/desktop-binding) is kept at once and answered once a permit is released (a fair one: in order). */
    public volatile java.util.concurrent.Semaphore bindingReplies;
    /** While set, every desktop route answers 503, as a hub that is down. */
    public volatile boolean down;
    /** While set, every desktop route's reply breaks off partway through its body, as a connection that drops. */
    public volatile boolean cut;
    /** Chat attachments uploaded (POST v1/chat/attachments): id to its form fields and size, and its bytes. */
    public final Map<String, JSONObject> attachments = new ConcurrentHashMap<>();
    public final Map<String, byte[]> attachmentBytes = new ConcurrentHashMap<>();
    /** Chat messages sent (POST v1/chat/messages), in order, each with its session and message id. */
    public final java.util.List<JSONObject> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The chat sessions and messages the app deleted (by id), and the titles it gave its sessions. */
    public final Set<String> deleted = ConcurrentHashMap.newKeySet();
    public final Map<String, String> titles = new ConcurrentHashMap<>();

    /** The app's open chat sockets, and the answers streamed so far (their events, by session); the cancelled requests. */
    private final Set<java.io.OutputStream> chatSockets = ConcurrentHashMap.newKeySet();
    public final Map<String, java.util.List<JSONObject>> answers = new ConcurrentHashMap<>();
    public final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    /** The uploads SyncServer stored, and the desktop's output for a processed one (its state, snapshot, updated_at). */
    Map<String, SyncServer.Upload> uploads = Map.of();
    public final Map<String, JSONObject> recordingResults = new ConcurrentHashMap<>();

    /** The mobile connection socket's tickets (to the token each was issued for), the renewals taken and the open sockets. */
    private final Map<String, String> connectionTickets = new ConcurrentHashMap<>();
    public final java.util.List<String> renewals = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<java.io.OutputStream, java.io.Closeable> mobileSockets = new ConcurrentHashMap<>();
    public volatile int refuseTickets;
    public volatile boolean refuseSockets;
    public volatile long connectionSeconds = 30;
    private final java.util.concurrent.ScheduledExecutorService timer = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "hub-mobile-timer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Serves the desktop's IPC socket (its upgrade request still unread in in), reached through a loopback
     * session whose cookie names the desktop: an invoke of mainAPI.IPC_MAIN_START_SYNC_FILE imports each
     * file it names, files the desktop was handed, as a note the desktop keeps, and the reply under the
     * invoke's id carries those notes as its result (an error for an unknown file or channel).
     */
    void ipc(java.io.InputStream in, java.io.OutputStream out, String cookie) throws Exception {
        Desktop desktop = null;
        for (Desktop each : desktops.values()) if (each.loopbackCookies.contains(cookie.replace("brironex_loopback=", ""))) desktop = each;
        if (desktop == null) {
            DesktopRelay.refuse(out, "401 Unauthorized");
            return;
        }
        if (!DesktopRelay.handshake(in, out, "/api/brironex/ipc", null)) return;
        for (JSONObject message; (message = DesktopRelay.readText(in, out)) != null; ) {
            if (!message.optString("type").equals("invoke")) continue;
            JSONObject reply = new JSONObject().put("id", message.opt("id"));
            JSONArray files = message.optString("channel").equals("mainAPI.IPC_MAIN_START_SYNC_FILE")
                    ? message.getJSONArray("args").getJSONObject(0).getJSONArray("files") : null;
            JSONArray notes = new JSONArray();
            for (int i = 0; files != null && i < files.length(); i++) {
                byte[] file = desktop.files.get(files.getString(i));
                if (file == null) break;
                String name = files.getString(i).substring(files.getString(i).lastIndexOf('/') + 1);
                String id = "note-" + (desktop.notes.size() + 1);
                JSONObject note = new JSONObject().put("noteId", id).put("title", name.replaceFirst("\\.[^.]*$", ""))
                        .put("category", "File").put("source", files.getString(i)).put("noteType", "File")
                        .put("createdAt", System.currentTimeMillis()).put("content", new String(file, StandardCharsets.UTF_8));
                desktop.notes.put(id, note);
                notes.put(note);
            }
            if (files == null || notes.length() < files.length()) {
                reply.put("error", files == null ? "Unknown IPC channel: " + message.optString("channel") : "file not found");
            } else {
                reply.put("result", notes);
            }
            DesktopRelay.sendText(out, reply);
        }
    }

    /** Serves one mobile connection socket (its upgrade request still unread in in) until it closes. */
    void mobile(java.io.InputStream in, java.io.OutputStream out, String authorization, java.io.Closeable socket) throws Exception {
        String token = connectionTickets.remove(authorization.replaceFirst("^Bearer ", ""));
        if (refuseSockets || token == null) {
            DesktopRelay.refuse(out, "401 Unauthorized");
            return;
        }
        if (!DesktopRelay.handshake(in, out, "/v1/mobile/connections/ws", null)) return;
        mobileSockets.put(out, socket);
        try {
            authorize(out, "connection.ready");
            for (JSONObject message; (message = DesktopRelay.readText(in, out)) != null; ) {
                if (!message.optString("type").equals("auth.renew")) continue;
                if (!message.optString("authorization").equals("Bearer " + token)) return;
                renewals.add(token);
                authorize(out, "connection.renewed");
            }
        } finally {
            mobileSockets.remove(out);
        }
    }

    /** Sends ready or renewed with the next expiry, and asks for a renewal halfway to it. */
    private void authorize(java.io.OutputStream out, String type) throws IOException, JSONException {
        long expiresAt = System.currentTimeMillis() / 1000 + connectionSeconds;
        DesktopRelay.sendText(out, new JSONObject().put("type", type).put("expires_at", expiresAt).put("protocol_version", 1));
        timer.schedule(() -> {
            try {
                if (mobileSockets.containsKey(out)) DesktopRelay.sendText(out, new JSONObject().put("type", "connection.auth_required"));
            } catch (IOException | JSONException closed) {
                // the socket ended
            }
        }, connectionSeconds * 500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** What the hub sends to the connected phones. */
    public void pushMobile(JSONObject event) throws IOException {
        for (java.io.OutputStream out : mobileSockets.keySet()) DesktopRelay.sendText(out, event);
    }

    /** The hub drops the phones' sockets. */
    public void dropMobile() throws IOException {
        for (java.io.Closeable socket : mobileSockets.values()) socket.close();
    }

    private JSONObject recording(String uploadId) throws JSONException {
        SyncServer.Upload upload = uploads.get(uploadId);
        if (upload == null) return null;
        JSONObject output = recordingResults.get(uploadId);
        if (output != null) return new JSONObject(output.toString()).put("upload_id", uploadId);
        return new JSONObject().put("upload_id", uploadId).put("state", upload.consumed ? "processing" : "uploaded")
                .put("snapshot", JSONObject.NULL).put("updated_at", JSONObject.NULL);
    }

    /** Serves one chat socket (its upgrade request still unread in in) until the app closes it. */
    void chat(java.io.InputStream in, java.io.OutputStream out) throws Exception {
        if (down) {
            DesktopRelay.refuse(out, "503 Service Unavailable");
            return;
        }
        if (!DesktopRelay.handshake(in, out, "/v1/chat/ws", null)) return;
        // The socket joins the broadcasts before the app can hear its snapshot, whose frame goes first (a broadcast waits for out).
        synchronized (out) {
            chatSockets.add(out);
            JSONArray online = new JSONArray();
            for (Desktop desktop : desktops.values()) if (desktop.online) online.put(device(desktop));
            DesktopRelay.sendText(out, new JSONObject().put("type", "devices.snapshot").put("devices", online));
        }
        try {
            for (JSONObject command; (command = DesktopRelay.readText(in, out)) != null; ) {
                if (command.optString("type").equals("cancel")) cancelled.add(command.optString("request_id"));
                if (!command.optString("type").equals("resume")) continue;
                for (JSONObject event : answers.getOrDefault(command.optString("session_id"), java.util.List.of())) DesktopRelay.sendText(out, event);
            }
        } finally {
            chatSockets.remove(out);
        }
    }

    /** The hub drops the apps' chat sockets (going down). */
    public void dropChat() throws IOException {
        for (java.io.OutputStream out : chatSockets) out.close();
    }

    /** The hub closes the apps' chat sockets as a server going away does: a close frame (1001), then each socket ends once the app answers it. */
    public void closeChat() throws IOException {
        for (java.io.OutputStream out : chatSockets) DesktopRelay.writeFrame(out, 8, new byte[]{0x03, (byte) 0xe9});
    }

    private void broadcast(JSONObject event) {
        for (java.io.OutputStream out : chatSockets) {
            try {
                DesktopRelay.sendText(out, event);
            } catch (IOException closed) {
                chatSockets.remove(out);
            }
        }
    }

    /** What the bound desktop does when it answers a posted message (unless the app cancelled it): the answer's events. */
    public void answer(String messageId, String text) throws JSONException {
        JSONObject message = messages.stream().filter(m -> m.optString("message_id").equals(messageId)).findFirst().orElseThrow();
        if (cancelled.contains(messageId)) return;
        String session = message.getString("session_id");
        for (JSONObject event : new JSONObject[]{
                new JSONObject().put("type", "response.stream.delta").put("session_id", session).put("request_id", messageId).put("chunk", text),
                new JSONObject().put("type", "response.stream.end").put("session_id", session).put("request_id", messageId)}) {
            answers.computeIfAbsent(session, s -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(event);
            broadcast(event);
        }
    }

    /** The desktop's answer about a meeting: the sentences of its results (main, overview, transcript) sharing a word of four letters or more with the question. */
    private static String meetingAnswer(JSONObject snapshot, String question) {
        Set<String> words = ConcurrentHashMap.newKeySet();
        for (String word : question.toLowerCase().split("[^\\p{L}\\p{N}]+")) if (word.length() > 3) words.add(word);
        StringBuilder answer = new StringBuilder();
        for (String field : new String[]{"main", "overview", "transcript"}) {
            JSONObject part = snapshot == null ? null : snapshot.optJSONObject(field);
            for (String sentence : part == null ? new String[0] : part.optString("content").split("(?<=[.!?])\\s+")) {
                for (String word : sentence.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
                    if (!words.contains(word)) continue;
                    answer.append(answer.length() > 0 ? " " : "").append(sentence.trim());
                    break;
                }
            }
        }
        return answer.length() > 0 ? answer.toString() : "The meeting's results do not say.";
    }

    /** A desktop going on or off line, as the hub hears it: the apps' sockets are told. */
    public void setOnline(String id, boolean online) throws JSONException {
        Desktop desktop = desktops.get(id);
        desktop.online = online;
        broadcast(device(desktop).put("type", "device.changed").put("change", online ? "online" : "offline"));
    }

    private static JSONObject device(Desktop desktop) throws JSONException {
        return new JSONObject().put("device_id", desktop.id).put("device_name", desktop.name).put("device_type", "desktop")
                .put("platform", desktop.platform).put("app_version", desktop.appVersion).put("os_version", desktop.osVersion);
    }

    public Desktop addDesktop(String id, String name, boolean online) {
        Desktop desktop = new Desktop(id, name, online);
        desktops.put(id, desktop);
        return desktop;
    }

    public void reset() {
        desktops.clear();
        wechatDesktopId = "";
        boundDesktopId = "";
        bindingReplies = null;
        down = false;
        cut = false;
        attachments.clear();
        attachmentBytes.clear();
        messages.clear();
        deleted.clear();
        titles.clear();
        answers.clear();
        cancelled.clear();
        renewals.clear();
        refuseTickets = 0;
        refuseSockets = false;
        connectionSeconds = 30;
    }

    /** Answers the request when it is one of the hub's routes; false otherwise. */
    boolean handle(HttpExchange exchange, String path) throws IOException, JSONException {
        if (!path.startsWith("/v1/") && !path.equals("/api/brironex/files")) return false;
        if (down) {
            SyncServer.respond(exchange, 503, "{\"error\":\"hub unavailable\"}");
            return true;
        }
        if (cut) {
            exchange.sendResponseHeaders(200, 64);
            exchange.getResponseBody().write("{\"code\":200".getBytes(StandardCharsets.UTF_8));
            exchange.close();
            return true;
        }
        String method = exchange.getRequestMethod();
        if (path.equals("/v1/wechat/desktops") && method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (Desktop desktop : desktops.values()) {
                list.put(new JSONObject().put("device_id", desktop.id).put("device_name", desktop.name).put("online", desktop.online));
            }
            SyncServer.respond(exchange, 200, new JSONObject().put("desktops", list).toString());
        } else if (path.equals("/v1/wechat/desktop-binding") && method.equals("GET")) {
            SyncServer.respond(exchange, 200, wechatBinding().toString());
        } else if (path.equals("/v1/wechat/desktop-binding") && method.equals("PUT")) {
            String id = body(exchange).optString("desktop_device_id");
            if (!desktops.containsKey(id)) {
                SyncServer.respond(exchange, 404, "{\"error\":\"unknown desktop\"}");
                return true;
            }
            wechatDesktopId = id;
            SyncServer.respond(exchange, 200, wechatBinding().toString());
        } else if (path.equals("/api/brironex/files") && method.equals("POST")) {
            Desktop desktop = desktops.get(String.valueOf(SyncServer.query(exchange, "desktop_id")));
            // Through a desktop's loopback session, its cookie names the desktop.
            String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            for (Desktop each : desktops.values()) if (each.loopbackCookies.contains(cookie.replace("brironex_loopback=", ""))) desktop = each;
            String name = SyncServer.query(exchange, "name");
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            if (desktop == null || !desktop.online || name == null || bytes.length == 0) {
                SyncServer.respond(exchange, desktop == null ? 404 : 409, failure(409, "not accepted"));
                return true;
            }
            String kept = "/mobile-imports/" + desktop.files.size() + "/" + name;
            desktop.files.put(kept, bytes);
            SyncServer.respond(exchange, 201, new JSONObject().put("path", kept).toString());
        } else if (path.equals("/v1/chat/desktop-binding") && method.equals("GET")) {
            SyncServer.respond(exchange, 200, success(chatBinding()));
        } else if (path.equals("/v1/chat/desktop-binding") && method.equals("PUT")) {
            String id = body(exchange).optString("desktop_device_id");
            if (!desktops.containsKey(id)) {
                SyncServer.respond(exchange, 404, failure(404, "unknown desktop"));
                return true;
            }
            boundDesktopId = id;
            String reply = success(chatBinding());
            java.util.concurrent.Semaphore held = bindingReplies;
            if (held == null) SyncServer.respond(exchange, 200, reply);
            else new Thread(() -> {
                try {
                    held.acquire();
                    SyncServer.respond(exchange, 200, reply);
                } catch (Exception e) {
                    exchange.close();
                }
            }).start();
        } else if (path.matches("/v1/remote-desktop/[^/]+/") && method.equals("GET")) {
            // A desktop's screen as its remote-desktop session shows it (reached through the relay).
            String session = path.split("/")[3];
            Desktop desktop = desktops.values().stream().filter(d -> d.remoteSessions.containsKey(session)).findFirst().orElse(null);
            if (desktop == null) {
                SyncServer.respond(exchange, 404, "{\"error\":\"unknown session\"}");
                return true;
            }
            SyncServer.respond(exchange, 200, "<html><title>" + desktop.name + "</title><body>Screen of " + desktop.name + "</body></html>");
        } else if (path.equals("/v1/chat/devices") && method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (Desktop desktop : desktops.values()) list.put(device(desktop).put("online", desktop.online));
            SyncServer.respond(exchange, 200, success(new JSONObject().put("devices", list)));
        } else if (path.equals("/v1/chat/library/read") && method.equals("POST")) {
            JSONObject request = body(exchange);
            Desktop desktop = desktops.get(request.optString("desktop_id"));
            JSONObject item = desktop == null ? null : desktop.library.get(request.optString("item_id"));
            if (desktop == null || !desktop.online || item == null) {
                int code = desktop == null || item == null ? 404 : 409;
                SyncServer.respond(exchange, code, failure(code, code == 409 ? "desktop offline" : "not found"));
                return true;
            }
            SyncServer.respond(exchange, 200, success(item));
        } else if (path.matches("/v1/chat/sessions/[^/]+/messages/[^/]+/(artifacts|citations)/[^/]+/source/resolve") && method.equals("POST")) {
            String[] parts = path.split("/");
            Desktop bound = desktops.get(boundDesktopId);
            if (bound == null || !bound.online) {
                SyncServer.respond(exchange, 409, failure(409, "desktop offline"));
                return true;
            }
            JSONObject source = (parts[7].equals("citations") ? bound.citations : bound.artifacts).get(parts[4] + "/" + parts[6] + "/" + parts[8]);
            SyncServer.respond(exchange, source == null ? 404 : 200, source == null
                    ? new JSONObject().put("code", 404).put("status", "failed").put("data", new JSONObject().put("error_code", "source_not_found")).toString()
                    : success(new JSONObject().put("status", "completed").put("source", source)));
        } else if (path.equals("/v1/chat/attachments") && method.equals("POST")) {
            JSONObject fields = new JSONObject();
            byte[] file = multipart(exchange, fields);
            if (file == null || file.length == 0 || fields.optString("name").isEmpty()) {
                SyncServer.respond(exchange, 400, failure(400, "missing file"));
                return true;
            }
            String id = "att-" + (attachments.size() + 1);
            attachments.put(id, fields.put("size", file.length));
            attachmentBytes.put(id, file);
            SyncServer.respond(exchange, 200, success(new JSONObject(fields.toString()).put("attachment_id", id)));
        } else if (path.matches("/v1/chat/attachments/[^/]+/(download|content)") && method.equals("GET")) {
            // The download names a URL of the kept bytes (content), which the app fetches as it is.
            String id = path.split("/")[4];
            if (!attachments.containsKey(id)) {
                SyncServer.respond(exchange, 404, failure(404, "unknown attachment"));
            } else if (path.endsWith("/download")) {
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/chat/attachments/" + id + "/content";
                SyncServer.respond(exchange, 200, success(new JSONObject(attachments.get(id).toString()).put("attachment_id", id).put("url", url)));
            } else {
                exchange.sendResponseHeaders(200, attachmentBytes.get(id).length);
                try (java.io.OutputStream out = exchange.getResponseBody()) {
                    out.write(attachmentBytes.get(id));
                }
            }
        } else if (path.equals("/v1/chat/active-models") && method.equals("GET")) {
            Desktop bound = desktops.get(boundDesktopId);
            SyncServer.respond(exchange, 200, success(new JSONObject().put("models", new JSONArray(bound == null ? java.util.List.of() : bound.models))));
        } else if (path.equals("/v1/chat/sessions") && method.equals("GET")) {
            // The sessions of the posted messages, the latest first: those after the page's cursor (before), at most limit.
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (int i = messages.size() - 1; i >= 0; i--) if (!ids.contains(messages.get(i).getString("session_id")) && !deleted.contains(messages.get(i).getString("session_id"))) ids.add(messages.get(i).getString("session_id"));
            ids = ids.subList(ids.indexOf(String.valueOf(SyncServer.query(exchange, "before"))) + 1, ids.size());
            JSONArray list = new JSONArray();
            for (String id : ids.subList(0, Math.min(ids.size(), Integer.parseInt(SyncServer.query(exchange, "limit"))))) list.put(session(id));
            SyncServer.respond(exchange, 200, success(list));
        } else if (path.matches("/v1/chat/sessions/[^/]+(/messages)?") && method.equals("GET")) {
            String id = path.split("/")[4];
            JSONObject session = session(id);
            if (session == null) {
                SyncServer.respond(exchange, 404, failure(404, "unknown session"));
                return true;
            }
            if (!path.endsWith("/messages")) {
                SyncServer.respond(exchange, 200, success(session));
                return true;
            }
            // Each posted message (role user) followed by the desktop's streamed answer to it (role assistant): those before
            // the page's cursor (before), the latest limit of them, in the page's order.
            java.util.List<JSONObject> history = new java.util.ArrayList<>();
            for (JSONObject message : messages) {
                if (!message.getString("session_id").equals(id)) continue;
                history.add(new JSONObject(message.toString()).put("role", "user"));
                StringBuilder text = null;
                for (JSONObject event : answers.getOrDefault(id, java.util.List.of())) {
                    if (event.getString("request_id").equals(message.getString("message_id"))) text = (text == null ? new StringBuilder() : text).append(event.optString("chunk"));
                }
                if (text != null) {
                    history.add(new JSONObject().put("session_id", id).put("message_id", message.getString("message_id") + "-answer")
                            .put("role", "assistant").put("content", text.toString()));
                }
            }
            history.removeIf(m -> deleted.contains(m.optString("message_id")));
            java.util.List<String> ids = history.stream().map(m -> m.optString("message_id")).collect(java.util.stream.Collectors.toList());
            if (ids.contains(SyncServer.query(exchange, "before"))) history = history.subList(0, ids.indexOf(SyncServer.query(exchange, "before")));
            history = new java.util.ArrayList<>(history.subList(Math.max(0, history.size() - Integer.parseInt(SyncServer.query(exchange, "limit"))), history.size()));
            if ("desc".equals(SyncServer.query(exchange, "order"))) java.util.Collections.reverse(history);
            SyncServer.respond(exchange, 200, success(new JSONArray(history)));
        } else if (path.matches("/v1/chat/sessions/[^/]+") && (method.equals("PATCH") || method.equals("DELETE"))) {
            // The app renames a session (its title) or deletes it: the history no longer lists it.
            String id = path.split("/")[4];
            if (session(id) == null) {
                SyncServer.respond(exchange, 404, failure(404, "unknown session"));
                return true;
            }
            if (method.equals("DELETE")) deleted.add(id); else titles.put(id, body(exchange).getString("title"));
            SyncServer.respond(exchange, 200, success(method.equals("DELETE") ? new JSONObject().put("session_id", id) : session(id)));
        } else if (path.matches("/v1/chat/messages/[^/]+") && method.equals("DELETE")) {
            // A posted message or the desktop's answer to it (its id with -answer), in a session not deleted.
            String id = path.split("/")[4];
            if (deleted.contains(id) || messages.stream().noneMatch(m -> !deleted.contains(m.optString("session_id"))
                    && (id.equals(m.optString("message_id")) || id.equals(m.optString("message_id") + "-answer")))) {
                SyncServer.respond(exchange, 404, failure(404, "unknown message"));
                return true;
            }
            deleted.add(id);
            SyncServer.respond(exchange, 200, success(new JSONObject().put("message_id", id)));
        } else if (path.equals("/v1/mobile/connections/tickets") && method.equals("POST")) {
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            if (refuseTickets != 0 || bearer == null || !bearer.matches("Bearer \\S+")) {
                SyncServer.respond(exchange, refuseTickets != 0 ? refuseTickets : 401, "{\"error\":\"TICKET_REFUSED\"}");
                return true;
            }
            String ticket = java.util.UUID.randomUUID().toString();
            connectionTickets.put(ticket, bearer.substring(7));
            SyncServer.respond(exchange, 200, new JSONObject().put("ticket", ticket).put("expires_at", System.currentTimeMillis() / 1000 + 60).toString());
        } else if (path.equals("/v1/mobile/recordings/status") && method.equals("POST")) {
            JSONArray ids = body(exchange).getJSONArray("upload_ids");
            JSONArray list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject recording = recording(ids.getString(i));
                if (recording != null) list.put(recording);
            }
            SyncServer.respond(exchange, 200, success(new JSONObject().put("recordings", list)));
        } else if (path.startsWith("/v1/mobile/recordings/") && path.endsWith("/results") && method.equals("GET")) {
            JSONObject recording = recording(path.substring(22, path.length() - 8));
            if (recording == null) {
                SyncServer.respond(exchange, 404, failure(404, "unknown recording"));
            } else {
                SyncServer.respond(exchange, 200, success(recording));
            }
        } else if (path.equals("/v1/chat/messages") && method.equals("POST")) {
            JSONObject message = body(exchange);
            Desktop bound = desktops.get(boundDesktopId);
            if (bound == null || !bound.online) {
                SyncServer.respond(exchange, 409, failure(409, "desktop offline"));
                return true;
            }
            JSONArray ids = message.optJSONArray("attachments");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (!attachments.containsKey(ids.optString(i))) {
                    SyncServer.respond(exchange, 400, failure(400, "unknown attachment"));
                    return true;
                }
            }
            // A question about a recorded meeting names its upload (ask_scope): the desktop answers from that meeting's results.
            JSONObject scope = message.optJSONObject("ask_scope");
            JSONObject meeting = scope == null ? null : recording(scope.optString("upload_id"));
            if (scope != null && meeting == null) {
                SyncServer.respond(exchange, 404, failure(404, "unknown recording"));
                return true;
            }
            String session = message.optString("session_id", "s-" + (messages.size() + 1));
            String id = "m-" + (messages.size() + 1);
            messages.add(message.put("session_id", session).put("message_id", id));
            SyncServer.respond(exchange, 200, success(new JSONObject().put("session_id", session).put("message_id", id)));
            if (meeting != null) answer(id, meetingAnswer(meeting.optJSONObject("snapshot"), message.optString("content")));
        } else {
            return false;
        }
        return true;
    }

    /** Reads a multipart/form-data body: its text fields go into fields, the "file" part's bytes are returned. */
    private static byte[] multipart(HttpExchange exchange, JSONObject fields) throws IOException, JSONException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String value = part.substring(split + 4, part.length() - 2);
            if (name.group(1).equals("file")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A session of the posted messages: its id and title (the app's, else its first message), or null when none was posted in it or it was deleted. */
    private JSONObject session(String id) throws JSONException {
        if (deleted.contains(id)) return null;
        for (JSONObject message : messages) {
            if (message.getString("session_id").equals(id)) return new JSONObject().put("session_id", id).put("title", titles.getOrDefault(id, message.optString("content")));
        }
        return null;
    }

    private static String success(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("status", "success").put("data", data).toString();
    }

    private static String failure(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("status", "failed").put("data", new JSONObject()).put("message", message).toString();
    }

    private JSONObject chatBinding() throws JSONException {
        Desktop bound = desktops.get(boundDesktopId);
        return new JSONObject().put("desktop_device_id", bound == null ? "" : bound.id)
                .put("desktop_online", bound != null && bound.online);
    }

    private JSONObject wechatBinding() throws JSONException {
        Desktop bound = desktops.get(wechatDesktopId);
        return new JSONObject().put("desktop_device_id", bound == null ? "" : bound.id)
                .put("desktop_device_name", bound == null ? "" : bound.name)
                .put("desktop_online", bound != null && bound.online);
    }
}
