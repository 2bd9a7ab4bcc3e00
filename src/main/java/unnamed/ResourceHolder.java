/*
 * Keeps an RpcClient and a TunnelServer together with two job slots that start null and are
 * assigned later.
 */
package unnamed;

import kotlinx.coroutines.Job;
public final class ResourceHolder {
    public final RpcClient store;
    public final TunnelServer handler;
    public Job primary;
    public Job secondary;

    public ResourceHolder(RpcClient rpcClient, TunnelServer tunnelServer, ExpiryTimer expiryTimer, String str) {
        // getClass() makes a null tunnelServer or str fail at once with a NullPointerException.
        tunnelServer.getClass();
        str.getClass();
        this.store = rpcClient;
        this.handler = tunnelServer;
    }
}
