/*
 * Groups the state of one RPC client connection: its hello config and factory, a lock object and a
 * pending list created up front, plus a peer connection, device info and an active flag that are
 * set later.
 */
package unnamed;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.util.ArrayList;

public final class ConnectionHolder {
    public final RpcClient rpcClient;
    public final ClientHello config;
    public final ClientFactory factory;
    public final Mutex lock;
    public final ArrayList pending;
    public Object peerConnection;
    public DeviceInfoResponse deviceInfo;
    public boolean active;

    public ConnectionHolder(RpcClient queue, ClientHello config, ClientFactory factory) {
        this.rpcClient = queue;
        this.config = config;
        this.factory = factory;
        this.lock = MutexKt.Mutex(false);
        this.pending = new ArrayList();
    }
}
