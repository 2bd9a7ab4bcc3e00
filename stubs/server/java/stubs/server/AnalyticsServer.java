/*
 * Stand-in for the analytics collector (a measurement-protocol endpoint), which is not on this
 * machine: a small replacement on 127.0.0.1 (JDK HttpServer) for tests. It takes the events the
 * app posts to mp/collect, keeps each payload with its measurement_id and api_secret (received),
 * and answers 204; a body that is not a JSON object with client_id and an events array gets 400.
 * start() points the app's setting brironex.analytics.origin at it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsServer {
    /** One received payload: the query of the request and its JSON body. */
    public static final class Hit {
        public final String query;
        public final JSONObject body;

        Hit(String query, JSONObject body) {
            this.query = query;
            this.body = body;
        }
    }

    public final List<Hit> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mp/collect", this::collect);
        server.start();
    }

    /** A new collector on a free port, with the app's analytics setting pointed at it. */
    public static AnalyticsServer start() throws IOException {
        AnalyticsServer started = new AnalyticsServer();
        System.setProperty("brironex.analytics.origin", "http://127.0.0.1:" + started.server.getAddress().getPort() + "/");
        return started;
    }

    public void stop() {
        server.stop(0);
    }

    private void collect(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 204;
        try {
            JSONObject body = new JSONObject(text);
            if (!exchange.getRequestMethod().equals("POST") || !body.has("client_id") || body.optJSONArray("events") == null) {
                status = 400;
            } else {
                received.add(new Hit(exchange.getRequestURI().getRawQuery(), body));
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
