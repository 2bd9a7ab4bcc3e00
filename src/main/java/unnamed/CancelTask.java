/*
 * A queued task that resets one stream on a connection and drops the stream's id from the
 * connection's pending push streams. The two constructors differ only in the kind they record.
 * execute takes the same steps for either kind: it writes a reset with error code 9, removes the
 * id while holding the connection's monitor, and returns -1. If writing the reset throws an
 * IOException, it is swallowed and the id is left in place.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class CancelTask extends QueueTask {
    public final int kind;
    public final StreamConnection connection;
    public final int streamId;
    public final List headers;

    public CancelTask(String name, StreamConnection connection, int streamId, List headers) {
        super(name, true);
        this.kind = 1;
        this.connection = connection;
        this.streamId = streamId;
        this.headers = headers;
    }

    @Override
    public final long execute() {
        switch (this.kind) {
            case 0:
                // Throws NullPointerException when the connection has no pushObserver, before
                // anything is written.
                this.connection.pushObserver.getClass();
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    this.connection.writer.resetStream(this.streamId, 9);
                    // pendingPushStreams is connection state, so the id is removed under the same
                    // monitor that other code locking the connection uses.
                    synchronized (this.connection) {
                        this.connection.pendingPushStreams.remove(this.streamId);
                    }
                } catch (IOException ignored) {
                }
                return -1L;
            default:
                this.connection.pushObserver.getClass();
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    this.connection.writer.resetStream(this.streamId, 9);
                    synchronized (this.connection) {
                        this.connection.pendingPushStreams.remove(this.streamId);
                    }
                } catch (IOException ignored) {
                }
                return -1L;
        }
    }

    public CancelTask(String name, StreamConnection connection, int streamId, List headers, boolean inFinished) {
        super(name, true);
        this.kind = 0;
        this.connection = connection;
        this.streamId = streamId;
        this.headers = headers;
    }
}
