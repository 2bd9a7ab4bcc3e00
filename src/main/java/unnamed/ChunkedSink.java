/*
 * Frames an HTTP body in chunked transfer encoding onto the owner's sink. Each write emits the hex
 * length, CRLF, the bytes and CRLF, and close appends the zero-length terminator, detaches the
 * timeout and sets the owner's state to 3.
 */
package unnamed;
import okio.Buffer;
import okio.ForwardingTimeout;
import okio.Timeout;

public final class ChunkedSink implements ResponseSource {

    public boolean closed;

    public final ForwardingTimeout timeout;

    public final ChunkedConnection owner;

    public ChunkedSink(ChunkedConnection owner) {
        this.owner = owner;
        // The sink's timeout is wrapped so close can later swap it out and detach it.
        this.timeout = new ForwardingTimeout(((OutputBuffer) owner.sink).timeout());
    }

    @Override
    public final synchronized void close() {
        // Close is idempotent, so a second call never writes a second terminator.
        if (closed) return;
        closed = true;
        OutputBuffer outputBuffer = (OutputBuffer) owner.sink;
        // Terminating zero-length chunk.
        outputBuffer.writeUtf8("0\r\n\r\n");
        ForwardingTimeout forwardingTimeout = timeout;
        Timeout delegate = forwardingTimeout.delegate;
        // The delegate is replaced with NONE before clearing, so this sink's timeout stops
        // governing the owner's sink.
        forwardingTimeout.delegate = Timeout.NONE;
        delegate.clearDeadline();
        delegate.clearTimeout();
        owner.state = 3;
    }

    @Override
    public final synchronized void flush() {
        if (closed) return;
        ((OutputBuffer) owner.sink).flush();
    }

    @Override
    public final Timeout timeout() {
        return timeout;
    }

    @Override
    public final void write(Buffer source, long byteCount) {
        OutputBuffer outputBuffer = (OutputBuffer) owner.sink;
        source.getClass();
        if (closed) {
            Logger3.fail("closed");
            return;
        }
        // An empty chunk would read as the terminator and end the body early, so nothing is
        // written.
        if (byteCount == 0) return;
        // Chunk header is the hexadecimal length followed by CRLF.
        outputBuffer.writeHexLong(byteCount);
        outputBuffer.writeUtf8("\r\n");
        outputBuffer.write(source, byteCount);
        outputBuffer.writeUtf8("\r\n");
    }
}
