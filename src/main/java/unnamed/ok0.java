/*
 * An OkHttp Task on an Http2Connection that consumes byteCount bytes from a buffer, sends J with
 * the stream id and code 9 through k0, and then removes the stream id from m0.
 */
package unnamed;
import okio.Buffer;
import okhttp3.internal.concurrent.Task;
import okhttp3.internal.http2.Http2Connection;

import java.io.IOException;

public final class ok0 extends Task {
    public final Http2Connection e;
    public final int f;
    public final Buffer g;
    public final int h;

    public ok0(String name, Http2Connection connection, int streamId, Buffer buffer, int byteCount, boolean inFinished) {
        super(name, true);
        this.e = connection;
        this.f = streamId;
        this.g = buffer;
        this.h = byteCount;
    }

    @Override
    public final long runOnce() {
        try {
            this.e.X.getClass();
            this.g.skip((long)this.h);
            this.e.k0.J(this.f, 9);
            // m0 is changed only while holding the connection's monitor.
            synchronized(this.e) {
                this.e.m0.remove(this.f);
            }
        } catch (IOException ignored) {
            ;
        }

        // Returns -1 whether or not an IOException occurred, so the task queue does not schedule
        // this task again.
        return -1L;
    }
}
