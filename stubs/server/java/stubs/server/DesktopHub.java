/*
 * Stand-in for the chat hub's desktop routes (the hub commands the paired desktops, and neither is
 * on this machine): a plain replacement served by SyncServer on 127.0.0.1, so the app's desktop
 * code can run. It keeps the desktops that announced themselves (addDesktop, as a desktop program
 * would when it goes online) and the WeChat forwarding desktop the phone chose:
 * GET v1/wechat/desktops, GET and PUT v1/wechat/desktop-binding.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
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

        Desktop(String id, String name, boolean online) {
            this.id = id;
            this.name = name;
            this.online = online;
        }
    }

    public final Map<String, Desktop> desktops = new ConcurrentHashMap<>();
    public volatile String wechatDesktopId = "";
    /** While set, every desktop route answers 503, as a hub that is down. */
    public volatile boolean down;

    public Desktop addDesktop(String id, String name, boolean online) {
        Desktop desktop = new Desktop(id, name, online);
        desktops.put(id, desktop);
        return desktop;
    }

    public void reset() {
        desktops.clear();
        wechatDesktopId = "";
        down = false;
    }

    /** Answers the request when it is one of the hub's routes; false otherwise. */
    boolean handle(HttpExchange exchange, String path) throws IOException, JSONException {
        if (!path.startsWith("/v1/")) return false;
        if (down) {
            SyncServer.respond(exchange, 503, "{\"error\":\"hub unavailable\"}");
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
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String id = new JSONObject(body).optString("desktop_device_id");
            if (!desktops.containsKey(id)) {
                SyncServer.respond(exchange, 404, "{\"error\":\"unknown desktop\"}");
                return true;
            }
            wechatDesktopId = id;
            SyncServer.respond(exchange, 200, wechatBinding().toString());
        } else {
            return false;
        }
        return true;
    }

    private JSONObject wechatBinding() throws JSONException {
        Desktop bound = desktops.get(wechatDesktopId);
        return new JSONObject().put("desktop_device_id", bound == null ? "" : bound.id)
                .put("desktop_device_name", bound == null ? "" : bound.name)
                .put("desktop_online", bound != null && bound.online);
    }
}
