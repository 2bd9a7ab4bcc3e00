/*
 * Writes a mono, 16 kHz, 16-bit PCM WAV file step by step. open runs first, writeSamples appends
 * data and rewrites the 44-byte header after every chunk, and finish writes the final header,
 * syncs and closes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class WavFileWriter {
    public final Object file;
    public Object output;
    public long bytesWritten;
    public final Object formatSource;

    public WavFileWriter(File file, AudioFormat formatSource) {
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
            try {
                raf.setLength(0);
                raf.write(new byte[44]);  // header placeholder
                // A header with data size 0 makes the file a valid, empty WAV even if no samples
                // follow.
                this.writeHeader(raf, 0);
                raf.seek(44);
            } catch (Throwable setupFailure) {
                try {
                    raf.close();
                } catch (IOException closeFailure) {
                    setupFailure.addSuppressed(closeFailure);
                }
                throw setupFailure;
            }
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
        AudioFormat outputFormat = (AudioFormat) this.formatSource;
        outputFormat.getClass();
        file.seek(0);
        byte[] riffTag = "RIFF".getBytes(StandardCharsets.UTF_8);
        riffTag.getClass();
        file.write(riffTag);
        // 36 counts the header bytes after this size field: one second of audio (32000 bytes)
        // gives 32036. Sizes over 32 bits are clamped rather than wrapped.
        long riffChunkSize = 36L + dataSize;
        if (riffChunkSize > 0xFFFFFFFFL) {
            riffChunkSize = 0xFFFFFFFFL;
        }
        writeInt32LE(file, (int) riffChunkSize);

        byte[] waveTag = "WAVE".getBytes(StandardCharsets.UTF_8);
        waveTag.getClass();
        file.write(waveTag);

        byte[] fmtTag = "fmt ".getBytes(StandardCharsets.UTF_8);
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

        byte[] dataTag = "data".getBytes(StandardCharsets.UTF_8);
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

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
