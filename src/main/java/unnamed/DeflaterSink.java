/*
 * Holds two Sink variants, selected by id. Id 0 compresses written bytes with a Deflater directly
 * into the segments of a RealBufferedSink's buffer, emitting complete segments downstream, and on
 * close finishes the stream and ends the deflater. Id 1 passes writes and flushes to the
 * BufferedSink held by a SinkState and exposes a ForwardingTimeout over that sink's timeout. On
 * close it detaches the timeout and sets the state to 3. The deflater and sink fields hold
 * different types per id, so every method casts according to id.
 */
package unnamed;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingTimeout;
import okio.SegmentPool;
import okio.Sink;
import okio.Timeout;

import java.io.IOException;
import java.util.zip.Deflater;

public final class DeflaterSink implements Sink {
    /**
     * 0 for the compressing variant, 1 for the forwarding variant. Every method switches on it.
     */
    public final int id;
    /**
     * A Deflater for id 0, a SinkState for id 1.
     */
    public final Object deflater;
    /**
     * Set by the first close. Later close calls return at once, and for id 1 it also turns write
     * into a warning and flush into a no-op.
     */
    public boolean closed;
    /**
     * A RealBufferedSink for id 0, a ForwardingTimeout for id 1.
     */
    public final Object sink;

    public DeflaterSink(Buffer buffer, Deflater deflater) {
        this.id = 0;
        this.sink = new RealBufferedSink(buffer);
        this.deflater = deflater;
    }

    public DeflaterSink(SinkState sinkState) {
        this.id = 1;
        this.deflater = sinkState;
        this.sink = new ForwardingTimeout(((BufferedSink) sinkState.sink).timeout());
    }

    /**
     * Used only by the id 0 variant, because it casts sink to RealBufferedSink and deflater to
     * Deflater.
     */
    public final void deflate(boolean syncFlush) {
        Buffer buffer = ((RealBufferedSink) this.sink).buffer;
        while (true) {
            Segment segment = buffer.writableSegment(1);
            byte[] data = segment.data;
            int limit = segment.limit;
            // The free space is the 8192-byte segment capacity minus limit. For example, limit
            // 8000 leaves 192 bytes for the deflater to fill.
            int available = 8192 - limit;
            Deflater deflater = (Deflater) this.deflater;
            int deflated;
            try {
                // Mode 2 is Deflater.SYNC_FLUSH, which forces out all pending compressed output so
                // a flush delivers everything written so far. Plain writes let the deflater hold
                // data back.
                if (syncFlush) {
                    deflated = deflater.deflate(data, limit, available, 2);
                } else {
                    deflated = deflater.deflate(data, limit, available);
                }
            } catch (NullPointerException e) {
                throw sneakyThrow(new IOException("Deflater already closed", e));
            }
            // New output grows both the segment and the buffer's size before emitCompleteSegments
            // passes full segments on.
            if (deflated > 0) {
                segment.limit += deflated;
                buffer.size += deflated;
                ((RealBufferedSink) this.sink).emitCompleteSegments();
            } else if (deflater.needsInput()) {
                // A tail segment that was taken but never written to is returned to the pool, so
                // the buffer does not keep an empty segment.
                if (segment.pos == segment.limit) {
                    buffer.head = segment.pop();
                    SegmentPool.recycle(segment);
                }
                return;
            }
        }
    }

    @Override
    public final void close() {
        switch (this.id) {
            case 0:
                Deflater deflater = (Deflater) this.deflater;
                if (this.closed) {
                    return;
                }
                // Each step still runs if an earlier one failed. The first failure among finish
                // and deflate, end, and the sink close is kept and rethrown after all three.
                Throwable error = null;
                try {
                    deflater.finish();
                    deflate(false);
                } catch (Throwable th) {
                    error = th;
                }
                try {
                    deflater.end();
                } catch (Throwable th2) {
                    if (error == null) {
                        error = th2;
                    }
                }
                try {
                    ((RealBufferedSink) this.sink).close();
                } catch (Throwable th3) {
                    if (error == null) {
                        error = th3;
                    }
                }
                // Set even when a step failed, so a second close does not retry.
                this.closed = true;
                if (error == null) {
                    return;
                }
                throw sneakyThrow(error);
            default:
                SinkState sinkState = (SinkState) this.deflater;
                if (this.closed) {
                    return;
                }
                this.closed = true;
                ForwardingTimeout forwardingTimeout = (ForwardingTimeout) this.sink;
                // The delegate is swapped to Timeout.NONE before its deadline and timeout are
                // cleared, so this sink's timeout no longer points at the original Timeout.
                Timeout timeout = forwardingTimeout.delegate;
                forwardingTimeout.delegate = Timeout.NONE;
                timeout.clearDeadline();
                timeout.clearTimeout();
                // The owner's state changes only on the first close.
                sinkState.state = 3;
                return;
        }
    }

    @Override
    public final void flush() {
        switch (this.id) {
            case 0:
                // The deflater is sync-flushed first, so every byte written so far is in the
                // buffer before the downstream flush.
                deflate(true);
                ((RealBufferedSink) this.sink).flush();
                return;
            default:
                // Once closed, flush does nothing for the forwarding variant.
                if (!this.closed) {
                    ((BufferedSink) ((SinkState) this.deflater).sink).flush();
                    return;
                }
                return;
        }
    }

    @Override // unnamed.Sink
    public final Timeout timeout() {
        switch (this.id) {
            case 0:
                return ((RealBufferedSink) this.sink).sink.timeout();
            default:
                return (ForwardingTimeout) this.sink;
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        switch (this.id) {
            case 0:
                return "DeflaterSink(" + ((RealBufferedSink) this.sink) + ')';
            default:
                return super.toString();
        }
    }

    @Override // unnamed.Sink
    public final void write(Buffer source, long byteCount) {
        int i = this.id;
        Object obj = this.deflater;
        source.getClass();
        switch (i) {
            case 0:
                // Rejects a byteCount that is out of range for source.size before any segment is
                // touched.
                MathUtils.checkOffsetAndCount(source.size, 0L, byteCount);
                long remaining = byteCount;
                while (remaining > 0) {
                    Segment segment = source.head;
                    segment.getClass();
                    // At most one segment's readable bytes are fed per pass. For example,
                    // byteCount 10000 over a head segment holding 8192 readable bytes feeds 8192,
                    // then 1808 from the next segment.
                    int min = (int) Math.min(remaining, segment.limit - segment.pos);
                    ((Deflater) obj).setInput(segment.data, segment.pos, min);
                    // deflate(false) loops until the deflater needs input, so the whole slice is
                    // consumed before pos advances and the segment can be recycled below.
                    deflate(false);
                    long consumed = min;
                    source.size -= consumed;
                    int newPos = segment.pos + min;
                    segment.pos = newPos;
                    if (newPos == segment.limit) {
                        source.head = segment.pop();
                        SegmentPool.recycle(segment);
                    }
                    remaining -= consumed;
                }
                return;
            default:
                if (!this.closed) {
                    long size = source.size;
                    byte[] empty = Constants.EMPTY;
                    // A negative count, or one larger than source.size, throws
                    // ArrayIndexOutOfBoundsException before anything is forwarded.
                    if (byteCount < 0L || 0L > size || size < byteCount) {
                        throw new ArrayIndexOutOfBoundsException();
                    }
                    ((BufferedSink) ((SinkState) obj).sink).write(source, byteCount);
                } else {
                    // Writes after close are dropped with a warning instead of throwing.
                    Logger2.warn("closed");
                }
                return;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
