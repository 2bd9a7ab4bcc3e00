/*
 * Adapts TLS sockets through the Android SSLSockets API. It reports whether a socket is supported,
 * reads the negotiated ALPN protocol, and enables session tickets and sets ALPN protocols before a
 * handshake.
 */
package unnamed;
import okhttp3.internal.platform.Platform;

import android.net.ssl.SSLSockets;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class j4 implements SocketHandle {
    @Override // unnamed.SocketHandle
    public final boolean isSupported(SSLSocket socket) {
        return SSLSockets.isSupportedSocket(socket);
    }

    @Override // unnamed.SocketHandle
    public final boolean isAvailable() {
        Platform.Companion platform = Platform.Companion;
        // SSLSockets exists only from API 29 on, and the check also requires a Dalvik VM.
        return RecoveryDialogs.isDalvikVm() && Build.VERSION.SDK_INT >= 29;
    }

    @Override // unnamed.SocketHandle
    public final String getApplicationProtocol(SSLSocket socket) {
        String applicationProtocol = socket.getApplicationProtocol();
        // Both null and an empty string mean no protocol was negotiated, and both are returned as
        // null.
        if (applicationProtocol == null ? true : applicationProtocol.equals("")) {
            return null;
        }
        return applicationProtocol;
    }

    @Override // unnamed.SocketHandle
    public final void configureProtocols(SSLSocket socket, String hostName, List protocols) throws IOException {
        // Fails fast with a NullPointerException when protocols is null.
        protocols.getClass();
        try {
            CompatHelper.enableSessionTickets(socket);
            SSLParameters sslParameters = socket.getSSLParameters();
            Platform.Companion platform = Platform.Companion;
            sslParameters.setApplicationProtocols((String[]) RecoveryDialogs.toProtocolNames(protocols).toArray(new String[0]));
            socket.setSSLParameters(sslParameters);
        } catch (IllegalArgumentException e) {
            throw new IOException("Android internal error", e);
        }
    }
}
