package unnamed;
import java.nio.charset.StandardCharsets;
import kotlin.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

public final class LoopbackCallbackServer {
    public final LoopbackConfig config;
    public final String redirectResponse;
    public final UnaryCallback onRedirect;
    public final UnaryCallback onFailure;
    public final ServerSocket serverSocket;
    public volatile boolean closed;

    public LoopbackCallbackServer(
            LoopbackConfig config,
            String redirectResponse,
            UnaryCallback onRedirect,
            UnaryCallback onFailure
    ) {
        // A bind failure, such as a port already in use, escapes the constructor as the original
        // exception, rethrown unchecked.
        try {
            config.getClass();
            redirectResponse.getClass();
            onRedirect.getClass();
            onFailure.getClass();

            this.config = config;
            this.redirectResponse = redirectResponse;
            this.onRedirect = onRedirect;
            this.onFailure = onFailure;

            ServerSocket serverSocket = new ServerSocket();
            try {
                serverSocket.bind(
                        new InetSocketAddress(InetAddress.getByName("127.0.0.1"), config.port),
                        8
                );
            } catch (Throwable bindFailure) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                throw bindFailure;
            }
            this.serverSocket = serverSocket;

            Thread worker = new Thread(
                    this::serve,
                    HashUtils.concat(config.port, "loopback-callback-")
            );
            // A daemon thread does not keep the process alive once other threads end.
            worker.setDaemon(true);
            worker.start();

            AppLog.logger.info(
                    "loopback_callback_listening redirect="
                            + config.host
                            + ":"
                            + config.port
            );
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    public final void handleConnection(Socket socket) throws IOException {
        // A client that sends nothing blocks for at most 5 seconds; the timeout then ends the
        // loop, and whatever was read so far is parsed.
        socket.setSoTimeout(5000);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int window = 0;
        InputStream input = socket.getInputStream();
        try {
            // read up to 16 KiB or until the "\r\n\r\n" that ends the request headers
            while (true) {
                if (buffer.size() >= 16384) {
                    break;
                }
                int value = input.read();
                if (value < 0) {
                    break;
                }
                buffer.write(value);
                // Each byte is shifted in from the right, so the int holds the last four bytes
                // read and older bytes drop off the top.
                window = (window << 8) | value;
                if (window == 218762506) {
                    break;
                }
            }
        } catch (SocketTimeoutException ignored) {
        }
        String requestText = buffer.toString(StandardCharsets.UTF_8.name());
        requestText.getClass();
        java.util.Iterator<String> lines = kotlin.text.StringsKt.lineSequence(requestText).iterator();
        String line = !lines.hasNext() ? null : lines.next();
        // For "GET /cb?code=x HTTP/1.1" the split gives "GET" at index 0 and the path "/cb?code=x"
        // at index 1. An empty request yields the path "" and ends in 405.
        List<String> requestLine = StringUtils2.split(line == null ? "" : line, new char[]{' '});
        String path = CollectionUtils.getOrNull(1, requestLine);
        if (path == null) {
            path = "";
        }
        Pair response;
        if (ObjectUtils.areEqual(CollectionUtils.firstOrNull(requestLine), "GET")
                && StringUtils.startsWith(path, "/", false)) {
            // Browsers fetch /favicon.ico on their own; answering 404 keeps that request, with any
            // query, from reaching onRedirect.
            if (StringUtils2.substringBefore(path, '?').equals("/favicon.ico")) {
                response = new Pair("404 Not Found", "");
            } else {
                LogTree logger = AppLog.logger;
                LoopbackConfig cfg = config;
                // Only the part before '?' is logged, so query parameters stay out of the log,
                // while onRedirect gets the full path.
                logger.info(
                        "loopback_callback_received redirect="
                                + cfg.host
                                + ":"
                                + cfg.port
                                + " path="
                                + StringUtils2.substringBefore(path, '?')
                );
                onRedirect.invoke(path);
                response = new Pair("200 OK", redirectResponse);
            }
        } else {
            response = new Pair("405 Method Not Allowed", "");
        }

        String statusLine = (String) response.getFirst();
        // Content-Length counts encoded bytes, not characters, so it stays correct for non-ASCII
        // text.
        byte[] body = ((String) response.getSecond()).getBytes(StandardCharsets.UTF_8);
        body.getClass();

        String headers =
                "HTTP/1.1 "
                        + statusLine
                        + "\r\n"
                        + "Content-Type: text/html; charset=utf-8\r\n"
                        + "Content-Length: "
                        + body.length
                        + "\r\n"
                        + "Cache-Control: no-store\r\n"
                        + "Connection: close\r\n"
                        + "\r\n";

        // The socket is not closed here, and IOExceptions from reading or writing propagate to the
        // caller.
        OutputStream out = socket.getOutputStream();
        byte[] headerBytes = headers.getBytes(StandardCharsets.UTF_8);
        headerBytes.getClass();
        out.write(headerBytes);
        out.write(body);
        out.flush();
    }

    /**
     * Answers one connection at a time until close. A client that fails only loses its own
     * connection; the listener failing while open is reported once.
     */
    private void serve() {
        while (!closed) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (!closed) {
                    close();
                    onFailure.invoke(e);
                }
                return;
            }
            try (Socket client = socket) {
                handleConnection(client);
            } catch (IOException ignored) {
            }
        }
    }

    public final void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Throws any Throwable, checked or not, with no throws clause; the RuntimeException return
     * type only lets callers write throw, and the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
