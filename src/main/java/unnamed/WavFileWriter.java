/*
 * Writes a mono, 16 kHz, 16-bit PCM WAV file step by step, and, through its second constructor,
 * keeps a pool of reusable connections. For a file, open runs first, writeSamples appends data and
 * rewrites the 44-byte header after every chunk, and finish writes the final header, syncs and
 * closes. For a pool, the same fields hold a keep-alive time, a queue, a CleanupRunnable and the
 * live connections, which pruneLeakedConnections and acquireConnection use.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class WavFileWriter {
    public final Object file;
    public Object output;
    public long bytesWritten;
    public final Object formatSource;

    public WavFileWriter(File file, OutputFormat formatSource) {
        formatSource.getClass();
        this.file = file;
        this.formatSource = formatSource;
    }

    public void open() {
        try {
            File file = (File) this.file;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Mode "rw" creates the file if needed, and setLength(0) discards any earlier content.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.setLength(0);
            raf.write(new byte[44]);  // header placeholder
            // A header with data size 0 makes the file a valid, empty WAV even if no samples
            // follow.
            this.writeHeader(raf, 0);
            raf.seek(44);
            this.output = raf;
            this.bytesWritten = 0;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    public void writeSamples(int size, byte[] data) throws IOException {
        if (size <= 0) {
            return;
        }
        RandomAccessFile output = (RandomAccessFile) this.output;
        if (output != null) {
            output.write(data, 0, size);
            this.bytesWritten += (long) size;
            // Rewriting the header after each chunk keeps the sizes correct if the process stops
            // before finish; the seek then goes back to the end of the data.
            writeHeader(output, this.bytesWritten);
            output.seek(44L + this.bytesWritten);
            return;
        }
        Failures.fail(
                "WavFileWriter is not open"
        );
    }

    public long finish() throws IOException {
        File file = (File) this.file;
        RandomAccessFile output = (RandomAccessFile) this.output;
        if (output == null) {
            // If the writer was never opened or is already finished, only the file length is
            // returned, so finish can be called twice.
            return file.length();
        }
        writeHeader(output, this.bytesWritten);
        output.getFD().sync();
        output.close();
        this.output = null;
        return file.length();
    }

    public void writeHeader(RandomAccessFile file, long dataSize) throws IOException {
        OutputFormat outputFormat = (OutputFormat) this.formatSource;
        outputFormat.getClass();
        file.seek(0);
        byte[] riffTag = "RIFF".getBytes(TextCharsets.HEADER);
        riffTag.getClass();
        file.write(riffTag);
        // 36 counts the header bytes after this size field: one second of audio (32000 bytes)
        // gives 32036. Sizes over 32 bits are clamped rather than wrapped.
        long riffChunkSize = 36L + dataSize;
        if (riffChunkSize > 0xFFFFFFFFL) {
            riffChunkSize = 0xFFFFFFFFL;
        }
        writeInt32LE(file, (int) riffChunkSize);

        byte[] waveTag = "WAVE".getBytes(TextCharsets.HEADER);
        waveTag.getClass();
        file.write(waveTag);

        byte[] fmtTag = "fmt ".getBytes(TextCharsets.HEADER);
        fmtTag.getClass();
        file.write(fmtTag);

        // PCM, mono, 16 kHz, 16-bit samples
        writeInt32LE(file, 16);

        writeInt16LE(file, 1);

        writeInt16LE(file, 1);

        writeInt32LE(file, 16_000);

        // The byte rate is 16000 samples per second times 2 bytes per sample, and the block align
        // below is 2 bytes per mono sample.
        writeInt32LE(file, 32_000);

        writeInt16LE(file, 2);

        writeInt16LE(file, 16);

        byte[] dataTag = "data".getBytes(TextCharsets.HEADER);
        dataTag.getClass();
        file.write(dataTag);

        writeInt32LE(file, (int) (dataSize > 0xFFFFFFFFL ? 0xFFFFFFFFL : dataSize));
    }

    /**
     * The least significant byte goes first: 16000, hex 3E80, is written as 80 3E 00 00.
     */
    public static void writeInt32LE(RandomAccessFile file, int value) throws IOException {
        file.write(value & 0xFF);
        file.write((value >> 8) & 0xFF);
        file.write((value >> 16) & 0xFF);
        file.write((value >> 24) & 0xFF);
    }

    public static void writeInt16LE(RandomAccessFile file, int value) throws IOException {
        file.write(value & 0xFF);
        file.write((value >> 8) & 0xFF);
    }

    public WavFileWriter(PoolConfig poolConfig) {
        poolConfig.getClass();
        TimeUnit.MINUTES.getClass();
        // five minutes in nanoseconds
        this.bytesWritten = 300_000_000_000L;
        // In pool mode, file holds the queue from poolConfig, formatSource holds the
        // CleanupRunnable, output holds the live connections and bytesWritten holds the keep-alive
        // time.
        this.file = poolConfig.newQueue();
        String tag = FormatHelper.append(new StringBuilder(), Constants.CLIENT_NAME, " ConnectionPool");
        this.formatSource = new CleanupRunnable(this, tag);
        this.output = new ConcurrentLinkedQueue();
    }

    public int pruneLeakedConnections(PooledConnection realConnection, long now) {
        byte[] sharedBytes = Constants.SHARED_BYTES;
        ArrayList list = realConnection.callReferences;
        int i = 0;
        // i advances only past live references; after a removal, the next item shifts into slot i.
        while (i < list.size()) {
            Reference reference = (Reference) list.get(i);
            // A cleared reference means the call holding this connection was dropped without being
            // closed.
            if (reference.get() != null) {
                i++;
            } else {
                LeakReference leakReference = (LeakReference) reference;
                String message = "A connection to " + realConnection.route.address.url + " was leaked. Did you forget to close a response body?";
                PlatformHooks platform = PlatformHooks.current;
                PlatformHooks.current.reportLeak(
                        leakReference.origin,
                        message
                );
                list.remove(i);
                realConnection.leaked = true;
                if (list.isEmpty()) {
                    // Setting idleSince back by the five-minute keep-alive makes the connection
                    // look idle past its limit at once.
                    realConnection.idleSince = now - this.bytesWritten;
                    return 0;
                }
            }
        }
        return list.size();
    }

    public boolean acquireConnection(ConnectionAddress address, ConnectionCallback connectionCallback, ArrayList list, boolean requireMultiplexed) {
        for (PooledConnection realConnection : (ConcurrentLinkedQueue<PooledConnection>) this.output) {
            realConnection.getClass();
            // Each connection is checked and acquired under its own lock; requireMultiplexed
            // limits the search to connections with a multiplexer.
            synchronized (realConnection) {
                if (!requireMultiplexed || realConnection.multiplexer != null) {
                    if (realConnection.isEligible(address, list)) {
                        connectionCallback.acquire(realConnection);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
