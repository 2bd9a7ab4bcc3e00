/*
 * Socket policy that reports every SSL socket as unsupported and returns a new SocketAdapter from
 * each createAdapter call.
 */
package unnamed;
import okhttp3.internal.platform.android.SocketAdapter;

import javax.net.ssl.SSLSocket;

public final class SocketAdapterProvider implements SocketPolicy {
    @Override
    public final boolean isSupported(SSLSocket socket) {
        boolean supported = Diagnostics.supported;
        return false;
    }

    @Override
    public final SocketHandle createAdapter(SSLSocket socket) {
        return new SocketAdapter();
    }
}
