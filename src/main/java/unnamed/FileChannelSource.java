/*
 * Byte channel over a file: reads, positional reads and writes go straight to the FileChannel
 * field, while close goes to the input stream.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileChannelSource implements ReadableWritableChannel {
    /**
     * No constructor sets these public fields, so they must be assigned before any method is
     * called, or the call throws NullPointerException.
     */
    public FileChannel channel;
    public File file;
    public FileInputStream inputStream;

    @Override
    public final void close() throws IOException {
        this.inputStream.close();
    }

    @Override
    public final boolean isOpen() {
        return this.channel.isOpen();
    }

    @Override
    public final int readAt(ByteBuffer byteBuffer, long j) throws IOException {
        // Reads from offset j; under FileChannel rules this does not move the channel's own
        // position.
        return this.channel.read(byteBuffer, j);
    }

    @Override
    public final int read(ByteBuffer byteBuffer) throws IOException {
        return this.channel.read(byteBuffer);
    }

    @Override
    public final int write(ByteBuffer byteBuffer) throws IOException {
        return this.channel.write(byteBuffer);
    }
}
