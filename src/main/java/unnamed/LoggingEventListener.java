/*
 * Logs OkHttp call lifecycle events through the shared AppLogger tree, each message tagged with
 * the request host. Failures go out at error level with the exception's class and message.
 * Connect, DNS and response-status events go out at info level. The listener keeps no state of its
 * own, so the single shared INSTANCE can serve every call.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

public final class LoggingEventListener extends EventListener {
    public static final LoggingEventListener INSTANCE = new LoggingEventListener();

    @Override
    public final void callFailed(Call call, IOException iOException) {
        LogTree logTree = AppLogger.tree;
        String str = call.request().url().host();
        String simpleName = iOException.getClass().getSimpleName();
        String message = iOException.getMessage();
        logTree.e(iOException, FormatHelper.startBuilder("Network request failed host=", str, " exception=", simpleName, " message=").append(message).toString());
    }

    @Override
    public final void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        LogTree logTree = AppLogger.tree;
        String host = call.request().url().host();
        InetAddress address = inetSocketAddress.getAddress();
        // InetSocketAddress.getAddress returns null when the address is unresolved, so the
        // resolved address is logged as null in that case instead of throwing.
        String hostAddress = address != null ? address.getHostAddress() : null;
        int port = inetSocketAddress.getPort();
        Proxy.Type type = proxy.type();
        // Proxy.address is null for a direct connection, and StringBuilder.append then writes the
        // text "null".
        SocketAddress address2 = proxy.address();
        logTree.i(FormatHelper.startBuilder("Network request connect host=", host, " resolvedAddress=", hostAddress, " port=").append(port)
                .append(" proxyType=").append(type).append(" proxyAddress=").append(address2).toString());
    }

    @Override
    public final void dnsEnd(Call call, String domainName, List inetAddressList) {
        // Each address in the DNS result is turned into text by hostAddressOf before the addresses
        // are joined into one string.
        AppLogger.tree.i(FormatHelper.concat("Network request DNS host=", domainName, " addresses=", CollectionUtils.joinToString(inetAddressList, null, null, null, LoggingEventListener::hostAddressOf, 31)));
    }

    /** Each DNS address as its text (the lambda kind 16 of the R8-merged NoteQueries, moved here). */
    private static String hostAddressOf(Object obj) {
        InetAddress address = (InetAddress) obj;
        String hostAddress = address.getHostAddress();
        // Falls back to InetAddress.toString when no host address text is available.
        if (hostAddress == null) {
            String address2 = address.toString();
            return address2;
        }
        return hostAddress;
    }

    @Override
    public final void responseHeadersEnd(Call call, Response response) {
        // Runs once the response headers have arrived and before the body is read, so only the
        // status code is logged here.
        AppLogger.tree.i("Network request response host=" + call.request().url().host() + " httpStatus=" + response.code());
    }
}
