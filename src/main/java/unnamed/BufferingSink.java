/*
 * Collects writes in an okio Buffer and passes them on to a wrapped ResponseSource. Every write
 * method appends to the buffer and then calls emitCompleteSegments, which forwards only whole
 * segments and keeps a partly filled tail in memory. emit and flush forward all buffered bytes,
 * and flush also flushes the wrapped sink. The closed flag is set once, by close; after that each
 * write, emit or flush goes to StateErrors.illegalState instead of touching the buffer. close
 * delivers leftover bytes, closes the wrapped sink and then rethrows the first failure.
 */
package unnamed;

import okio.Buffer;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class BufferingSink implements SinkWriter {
    @NotNull
    public final Buffer buffer;
    /**
     * Starts false and is set to true only in close, even when close fails; nothing resets it.
     */
    public boolean closed;

    @NotNull
    public final ResponseSource sink;

    public BufferingSink(@NotNull ResponseSource responseSource) {
        Intrinsics.checkNotNullParameter(responseSource, "sink");
        this.sink = responseSource;
        this.buffer = new Buffer();
    }

    @Override
    @NotNull
    public Buffer getBuffer() {
        return this.buffer;
    }

    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        // Holds the first error seen, so a failing write does not stop the wrapped sink from being
        // closed.
        Throwable failure = null;
        try {
            if (this.buffer.size() > 0) {
                ResponseSource responseSource = this.sink;
                Buffer pending = this.buffer;
                responseSource.write(pending, pending.size());
            }
        } catch (Throwable writeError) {
            failure = writeError;
        }
        try {
            this.sink.close();
        } catch (Throwable closeError) {
            // A write error wins over a close error; for example, if both calls throw, the write's
            // exception is the one rethrown.
            if (failure == null) {
                failure = closeError;
            }
        }
        // Set before rethrowing, so a second close returns at once rather than writing or closing
        // again.
        this.closed = true;
        if (failure != null) {
            throw sneakyThrow(failure);
        }
    }

    @NotNull
    public final SinkWriter emitCompleteSegments() {
        if (!this.closed) {
            // Counts bytes in segments that can no longer take more data; for example, 10000 bytes
            // in okio's 8192-byte segments gives 8192, leaving 1808 buffered until more arrives or
            // emit, flush or close runs.
            long byteCount = this.buffer.completeSegmentByteCount();
            if (byteCount > 0) {
                this.sink.write(this.buffer, byteCount);
            }
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    public void flush() {
        if (!this.closed) {
            if (this.buffer.size() > 0) {
                ResponseSource responseSource = this.sink;
                Buffer pending = this.buffer;
                responseSource.write(pending, pending.size());
            }
            // Runs after the pending bytes are written, so the wrapped sink holds them before its
            // own flush.
            this.sink.flush();
            return;
        }
        StateErrors.illegalState("closed");
    }

    @Override
    public boolean isOpen() {
        return !this.closed;
    }

    @Override
    @NotNull
    public SinkWriter emit() {
        if (!this.closed) {
            // Unlike emitCompleteSegments this forwards a partial tail segment too, but does not
            // flush the wrapped sink.
            long size = this.buffer.size();
            if (size > 0) {
                this.sink.write(this.buffer, size);
            }
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    public long writeAll(@NotNull HttpResponse httpResponse) {
        Intrinsics.checkNotNullParameter(httpResponse, "source");
        long total = 0;
        while (true) {
            // Reads at most 8192 bytes per pass and sums the counts until the source returns -1;
            // for example, a 20000-byte source read in full chunks gives 8192, 8192 and 3616,
            // returning 20000. Each read is followed by emitCompleteSegments, which forwards full
            // segments as they fill.
            long read = httpResponse.read(this.buffer, 8192);
            if (read == -1) {
                return total;
            }
            total += read;
            emitCompleteSegments();
        }
    }

    @Override
    @NotNull
    public IoTimeout timeout() {
        // The timeout comes straight from the wrapped sink; the buffer has none of its own.
        return this.sink.timeout();
    }

    @NotNull
    public String toString() {
        return "buffer(" + this.sink + ')';
    }

    @Override
    @NotNull
    public SinkWriter write(@NotNull byte[] source) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (!this.closed) {
            this.buffer.writeBytes(source, 0, source.length);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeByte(int i) {
        if (!this.closed) {
            this.buffer.writeByte(i);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeInt(int i) {
        if (!this.closed) {
            this.buffer.writeInt(i);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeShort(int i) {
        if (!this.closed) {
            this.buffer.writeShort(i);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeString(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "string");
        if (!this.closed) {
            this.buffer.writeString(str);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeDecimalLong(long value) {
        if (!this.closed) {
            this.buffer.writeDecimalLong(value);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    public void write(@NotNull Buffer source, long byteCount) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (!this.closed) {
            this.buffer.write(source, byteCount);
            emitCompleteSegments();
            return;
        }
        StateErrors.illegalState("closed");
    }

    @Override
    @NotNull
    public SinkWriter writeHexLong(long value) {
        if (!this.closed) {
            this.buffer.writeHexLong(value);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter write(@NotNull byte[] source, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (!this.closed) {
            this.buffer.writeBytes(source, offset, byteCount);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeByteString(@NotNull ByteSequence byteString) {
        Intrinsics.checkNotNullParameter(byteString, "byteString");
        if (!this.closed) {
            this.buffer.writeByteString(byteString);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    @NotNull
    public SinkWriter writeStringRange(int beginIndex, int endIndex, @NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "string");
        if (!this.closed) {
            this.buffer.writeStringRange(beginIndex, endIndex, str);
            emitCompleteSegments();
            return this;
        }
        StateErrors.illegalState("closed");
        return null;
    }

    @Override
    public int write(@NotNull ByteBuffer byteBuffer) {
        Intrinsics.checkNotNullParameter(byteBuffer, "source");
        if (!this.closed) {
            // Returns how many bytes were copied from the ByteBuffer into this buffer, not how
            // many reached the wrapped sink.
            int write = this.buffer.write(byteBuffer);
            emitCompleteSegments();
            return write;
        }
        StateErrors.illegalState("closed");
        return 0;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception passes through close without
        // a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
