/*
 * Exposes a BufferedByteSource as an InputStream. Reads are served from the source's okio Buffer,
 * which is refilled from the upstream source with up to 8192 bytes only when it is empty. Close is
 * passed on to the source.
 */
package unnamed;

import okio.Buffer;
import java.io.InputStream;

public final class BufferedSourceInputStream extends InputStream {
    public final BufferedByteSource source;

    public BufferedSourceInputStream(BufferedByteSource source) {
        super();
        this.source = source;
    }

    @Override
    public final int available() {
        if (!this.source.closed) {
            // A buffer holding more than Integer.MAX_VALUE bytes reports 2147483647 instead of
            // overflowing the int cast.
            return (int) Math.min(this.source.buffer.size(), 2147483647L);
        } else {
            Logger3.fail("closed");
            return 0;
        }
    }

    @Override
    public final void close() {
        this.source.close();
    }

    @Override
    public final int read() {
        if (!this.source.closed) {
            Buffer buffer = this.source.buffer;
            if (buffer.size() == 0L && this.source.upstream.read(buffer, 8192L) == -1L) {
                return -1;
            }
            // Masking turns the signed byte into 0 to 255, so a 0xFF byte returns 255 rather than
            // -1, which would read as end of stream.
            return buffer.readByte() & 0xff;
        } else {
            Logger3.fail("closed");
            return 0;
        }
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) {
        if (!this.source.closed) {
            MathUtils.checkOffsetAndCount(bytes.length, offset, length);
            Buffer buffer = this.source.buffer;
            if (buffer.size() == 0L && this.source.upstream.read(buffer, 8192L) == -1L) {
                return -1;
            }
            // This copies at most what is already buffered, so it can return fewer than length
            // bytes.
            return buffer.read(bytes, offset, length);
        } else {
            Logger3.fail("closed");
            return 0;
        }
    }

    @Override
    public final String toString() {
        return this.source + ".inputStream()";
    }
}
