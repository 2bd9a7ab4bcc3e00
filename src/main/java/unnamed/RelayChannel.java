/*
 * Carries one multiplexed channel over an EnterpriseRelayConnection, with credit-based flow
 * control on sends and a buffered receive path. Every channel shares the connection's lock, so the
 * waits and notifyAll calls here coordinate with incoming control messages. writeData spends
 * sendCredit in frames no larger than maxFrameSize, and credit messages give it back, while
 * readBuffer drains the buffer in blocks. The channel stays usable while it is not closed, the
 * connection is authorized and the lease has not expired; attachSocket starts two pump coroutines,
 * and shutdown tears everything down once.
 */
package unnamed;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.WebSocket;
import okio.Buffer;
import okio.ByteString;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

import org.json.JSONObject;

public final class RelayChannel implements Closeable {
    public final EnterpriseRelayConnection connection;
    public final int channelId;
    public final String channelName;
    public final int maxFrameSize;
    public final int windowSize;
    /**
     * End of the lease in epoch seconds, compared with currentTimeMillis / 1000.
     */
    public long leaseExpiry;
    /**
     * The connection's lock, shared by all its channels; close, attachSocket, writeData and
     * readBuffer synchronize on it.
     */
    public final Object lock;
    public final CoroutineScope scope;
    public final Buffer buffer;
    /**
     * Bytes that may still be sent before the peer grants more. It starts at windowSize, and
     * credit messages can never raise it above that.
     */
    public int sendCredit;
    public int pendingCredit;
    /**
     * Set when the peer closes its side; writers then stop, and readers return null once the
     * buffer is empty.
     */
    public boolean remoteClosed;
    public boolean closed;
    public Socket socket;

    public RelayChannel(EnterpriseRelayConnection connection, int channelId, String channelName, int maxFrameSize, int windowSize, long leaseExpiry) {
        this.connection = connection;
        this.channelId = channelId;
        this.channelName = channelName;
        this.maxFrameSize = maxFrameSize;
        this.windowSize = windowSize;
        this.leaseExpiry = leaseExpiry;
        this.lock = connection.getLock();
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        this.scope = AndroidUtils.toScope(job.plus(dispatcher));
        this.buffer = new Buffer();
        this.sendCredit = windowSize;
    }

    /**
     * All three conditions must hold. With leaseExpiry 1000, the channel is open at 999.9 s (999
     * after integer division) and closed from 1000 s.
     */
    public final boolean isOpen() {
        if (!this.closed && this.connection.isAuthorized() && this.leaseExpiry > System.currentTimeMillis() / 1000L) {
            return true;
        }
        return false;
    }

    /**
     * Sends a close to the peer unless the peer has already closed. The lock must be held because
     * shutdown calls notifyAll.
     */
    @Override
    public final void close() {
        synchronized (this.lock) {
            shutdown(true);
        }
    }

    /**
     * A socket may be attached only once and only while the channel is open; otherwise
     * IllegalStateException is thrown. The two launched tasks differ only in their last argument.
     */
    public final void attachSocket(Socket socket) {
        synchronized (this.lock) {
            if (isOpen() && this.socket == null) {
                this.socket = socket;
                CoroutineLauncher.launch(this.scope, null, null, new SocketPumpTask(socket, this, null, 0), 3);
                CoroutineLauncher.launch(this.scope, null, null, new SocketPumpTask(socket, this, null, 1), 3);
            } else {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    /**
     * Dispatches on the type's hash code and confirms with equals; unknown types are ignored. The
     * notifyAll calls require the caller to hold the lock.
     */
    public final void onControlMessage(String type, JSONObject payload) {
        int hashCode = type.hashCode();
        Object obj = this.lock;
        if (hashCode != -1357520532) {
            if (hashCode != -1352291591) {
                if (hashCode == 102846042 && type.equals("lease")) {
                    // A lease is accepted only up to connection.authorizedUntil; a later one is
                    // reported and ignored.
                    long leaseUntil = EnterpriseClaims.expiresAt(payload);
                    if (leaseUntil <= this.connection.getAuthorizedUntil()) {
                        this.leaseExpiry = leaseUntil;
                        return;
                    } else {
                        Logger2.reportFailedCheck("Check failed.");
                        return;
                    }
                }
            } else if (type.equals("credit")) {
                // A missing bytes value defaults to windowSize. Credit is accepted only if
                // sendCredit stays within windowSize, so a window of 65536 with sendCredit 60000
                // accepts up to 5536.
                int credit = (int) ObjectUtils.readLong(payload, "bytes", this.windowSize);
                if (credit <= this.windowSize - this.sendCredit) {
                    this.sendCredit += credit;
                    obj.notifyAll();
                    return;
                } else {
                    Logger2.reportFailedCheck("Check failed.");
                    return;
                }
            }
        } else if (type.equals("closed")) {
            // A peer_closed while open keeps the channel, so buffered data can still be read; it
            // wakes blocked writers and readers and starts a follow-up task. Any other close shuts
            // down without sending a close back.
            if (ObjectUtils.areEqual(payload.optString("code"), "peer_closed") && isOpen()) {
                this.remoteClosed = true;
                obj.notifyAll();
                SuspendBlockTask task = new SuspendBlockTask(this, null, 6);
                CoroutineLauncher.launch(this.scope, null, null, task, 3);
            } else {
                shutdown(false);
            }
        }
    }

    /**
     * Only the first call acts. It removes the channel from the connection map, may notify the
     * peer, cancels the coroutines, closes the socket, drops buffered data and wakes every waiter,
     * and each waiter then sees the channel closed.
     */
    public final void shutdown(boolean sendClose) {
        if (this.closed) {
            return;
        }
        this.closed = true;
        boolean send = sendClose && !this.remoteClosed;
        EnterpriseRelayConnection connection = this.connection;
        Map channels = connection.getChannels();
        channels.remove(Integer.valueOf(this.channelId));
        if (send && connection.isAuthorized()) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("type", "close");
                // The id is sent as unsigned, so -1 becomes 4294967295.
                payload.put("channel", this.channelId & 0xffffffffL);
                payload.put("reason", "closed");
                connection.sendControlMessage(payload);
            } catch (Throwable exception) {
            }
        }
        AndroidUtils.cancelScope(this.scope);
        // Errors from sending the close or closing the socket are swallowed, so the rest of the
        // cleanup still runs.
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Throwable caughtException) {
        }
        this.buffer.clear();
        this.lock.notifyAll();
    }

    /**
     * Sends the first offset bytes of data, blocking until credit is available. Each frame holds
     * the channel id, then at most min(sendCredit, maxFrameSize, remaining) bytes. For example,
     * 10000 bytes with maxFrameSize 4096 and credit 6000 go out as 4096 and 1904, then wait for
     * credit before the last 4000.
     */
    public static final void writeData(RelayChannel channel, byte[] data, int offset) throws IOException, InterruptedException {
        synchronized (channel.lock) {
            int totalWritten = 0;
            while (totalWritten < offset) {
                // Wait until the peer grants send credit
                while (channel.isOpen() && !channel.remoteClosed && channel.sendCredit == 0) {
                    channel.lock.wait();
                }
                if (!channel.isOpen()) {
                    throw new IOException("Enterprise relay channel closed");
                }
                // After a remote close, the remaining bytes are dropped without an error.
                if (channel.remoteClosed) {
                    return;
                }
                int chunkSize = Math.min(channel.sendCredit, Math.min(channel.maxFrameSize, offset - totalWritten));
                Buffer frame = new Buffer();
                frame.writeInt(channel.channelId);
                frame.write(data, totalWritten, chunkSize);
                ByteString payload = frame.readByteString(frame.size());
                EnterpriseRelayConnection connection = channel.connection;
                payload.getClass();
                WebSocket socket = connection.getSocket();
                boolean success = false;
                if (socket != null) {
                    success = socket.send(payload);
                }
                // Credit is spent only after a successful send; a missing socket or a refused send
                // raises IOException.
                if (success) {
                    channel.sendCredit -= chunkSize;
                    totalWritten += chunkSize;
                } else {
                    throw new IOException("Enterprise relay connection closed");
                }
            }
        }
    }

    /**
     * Blocks until data arrives or the channel closes. Returns at most 65536 bytes, returns null
     * after a remote close once the buffer is drained, and throws if the channel is no longer
     * open.
     */
    public static final ByteString readBuffer(RelayChannel channel) throws IOException, InterruptedException {
        synchronized (channel.lock) {
            while (channel.isOpen() && !channel.remoteClosed && channel.buffer.exhausted()) {
                channel.lock.wait();
            }
            if (!channel.isOpen()) {
                throw new IOException("Enterprise relay channel closed");
            } else if (channel.buffer.exhausted()) {
                return null;
            }
            Buffer b = channel.buffer;
            return b.readByteString(Math.min(b.size(), 65536L));
        }
    }
}
