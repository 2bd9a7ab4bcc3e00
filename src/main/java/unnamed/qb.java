/*
 * Moves bytes into an okio Buffer in one of two modes fixed by the constructor: kind 0 wraps another
 * qb and brackets every read and close with enter() and exit() calls on an AsyncTimeout, swapping the
 * outcome for the exception from newTimeoutException when exit() reports it fired; kind 1 copies bytes from an
 * InputStream into the buffer's tail segment.
 */
package unnamed;
import okio.Okio;
import okio.Segment;
import okio.SegmentPool;
import okio.AsyncTimeout;
import okio.Buffer;
import okio.Source;
import okio.Timeout;

import java.io.IOException;
import java.io.InputStream;

public final class qb implements Source {
    public final int c;
    public final Object A;
    public final Object B;
    public qb(AsyncTimeout timeout, qb source) { this.A = timeout; this.B = source; this.c = 0; }
    public qb(InputStream input, Timeout timeout) { this.A = input; this.B = timeout; this.c = 1; }
    @Override public long read(Buffer sink, long byteCount) {
        try {
        switch (c) {
            case 0: {
                // enter() always runs before the delegate is touched, and every exit path below calls
                // exit() afterwards.
                AsyncTimeout wrapper = (AsyncTimeout) A; qb w = (qb) B; wrapper.enter();
                long result;
                try {
                    result = w.read(sink, byteCount);
                } catch (Throwable e) {
                    // an I/O failure is replaced by the timeout's own exception when the timeout has fired
                    Throwable thrown = e instanceof IOException && wrapper.exit() ? wrapper.access$newTimeoutException((IOException) e) : e;
                    wrapper.exit();
                    throw thrown;
                }
                // A read that returned normally still fails with newTimeoutException(null) once exit() reports the
                // timeout fired.
                if (wrapper.exit()) throw wrapper.access$newTimeoutException(null);
                return result;
            }
            default: {
                long result = 0L;
                // A zero byteCount returns 0 at once, without touching the stream or the timeout.
                if (byteCount != 0L) {
                    if (byteCount >= 0L) {
                        // The copy is capped by free room in the 8192-byte segment: with tail.limit
                        // 8000 and byteCount 1000, at most 192 bytes are read. On -1 an empty tail
                        // segment is detached and recycled; otherwise the limit and the buffer size
                        // grow by the bytes read. An AssertionError accepted by Okio.isAndroidGetsocknameError becomes an
                        // IOException.
                        try { ((Timeout) B).throwIfReached(); Segment tail = sink.writableSegment$okio(1); int maxToCopy = (int) Math.min(byteCount, 8192 - tail.limit); int bytesRead = ((InputStream) A).read(tail.data, tail.limit, maxToCopy); if (bytesRead == -1) { if (tail.pos == tail.limit) { sink.head = tail.pop(); SegmentPool.recycle(tail); } result = -1L; } else { tail.limit += bytesRead; long tmp3_0 = sink.size(); result = bytesRead; sink.setSize$okio(tmp3_0 + result); } } catch (AssertionError e) { if (Okio.isAndroidGetsocknameError(e)) throw new IOException(e); throw e; }
                    } else {
                        Checks.fail(HashUtils.concatNumber(byteCount, "byteCount < 0: "));
                    }
                }
                return result;
            }
        }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    @Override public void close() {
        try {
        switch (c) {
            case 0: {
                AsyncTimeout wrapper = (AsyncTimeout) A; qb w = (qb) B; wrapper.enter();
                try {
                    w.close();
                } catch (Throwable e) {
                    Throwable thrown = e instanceof IOException && wrapper.exit() ? wrapper.access$newTimeoutException((IOException) e) : e;
                    wrapper.exit();
                    throw thrown;
                }
                // A close that succeeds after the timeout fired still throws newTimeoutException(null), matching
                // read.
                if (wrapper.exit()) throw wrapper.access$newTimeoutException(null);
                break;
            }
            default: ((InputStream) A).close(); break;
        }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    @Override public Timeout timeout() {
        switch (c) {
            case 0: return (AsyncTimeout) A;
            default: return (Timeout) B;
        }
    }
    @Override public String toString() {
        switch (c) {
            case 0: return "AsyncTimeout.source(" + (qb) B + ")";
            default: return "source(" + (InputStream) A + ")";
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
