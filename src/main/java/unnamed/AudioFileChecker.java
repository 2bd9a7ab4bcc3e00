/*
 * Decides whether a file holds audio that can be read, returning false rather than throwing on any
 * failure. WAV files are judged by parsing their fixed 44-byte header by hand. Every other file is
 * opened with the platform MediaExtractor, and the first audio track must report a positive
 * duration and yield a sample. Missing, empty and unreadable files always come out false.
 */
package unnamed;
import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public final class AudioFileChecker {
    public static final AudioFileChecker INSTANCE = new AudioFileChecker();

    /**
     * Returns true only when the file exists, is non-empty and passes the check for its kind; a
     * WAV file of 44 bytes or less skips both checks and returns false.
     */
    public static boolean isReadableAudio(File file) {
        file.getClass();
        boolean readable = false;
        if (file.exists() && file.length() > 0) {
            if (FileUtils.getFileExtension(file).equalsIgnoreCase("wav")) {
                if (file.length() > 44) {
                    Object result;
                    try {
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                        try {
                            byte[] header = new byte[44];
                            randomAccessFile.readFully(header);
                            // Masking each byte with 255 before shifting stops sign extension, so
                            // a byte such as 0xFF adds 255 rather than -1.
                            long mask = 255;
                            // Little-endian size of the "data" chunk.
                            long dataSize = ((header[43] & mask) << 24) | ((mask & header[42]) << 16) | ((mask & header[41]) << 8) | (mask & header[40]);
                            byte[] copyOfRange = ArraysKt.copyOfRange(header, 0, 4);
                            Charset charset = StandardCharsets.UTF_8;
                            if (new String(copyOfRange, charset).equals("RIFF")) {
                                byte[] copyOfRange2 = ArraysKt.copyOfRange(header, 8, 12);
                                if (new String(copyOfRange2, charset).equals("WAVE")) {
                                    byte[] copyOfRange3 = ArraysKt.copyOfRange(header, 36, 40);
                                    // The declared data size must fit in the bytes after the
                                    // header: a 1000044-byte file accepts a size of 1000000 and
                                    // rejects 1000001.
                                    if (new String(copyOfRange3, charset).equals("data") && dataSize > 0 && dataSize <= file.length() - 44) {
                                        readable = true;
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(randomAccessFile, th);
                            throw th;
                        }
                        randomAccessFile.close();
                        result = readable;
                    } catch (Throwable th) {
                        // Any open, read or format failure becomes a ResultFailure, which the
                        // return maps to false.
                        result = new ResultFailure(th);
                    }
                    return (Boolean) (result instanceof ResultFailure ? Boolean.FALSE : result);
                }
            } else {
                Object created;
                try {
                    created = new MediaExtractor();
                } catch (Throwable th) {
                    created = new ResultFailure(th);
                }
                // An extractor that cannot be created leaves readable false without trying the
                // file.
                MediaExtractor mediaExtractor = (MediaExtractor) (created instanceof ResultFailure ? null : created);
                if (mediaExtractor != null) {
                    try {
                        mediaExtractor.setDataSource(file.getAbsolutePath());
                        Integer audioTrack = null;
                        Iterator it = MathUtils.range(0, mediaExtractor.getTrackCount()).iterator();
                        while (((IntIterator) it).hasNext()) {
                            Object track = ((IntIterator) it).next();
                            String mime = mediaExtractor.getTrackFormat(((Number) track).intValue()).getString("mime");
                            if (mime == null) {
                                // A track with no mime entry counts as an empty string and so is
                                // never taken as audio.
                                mime = "";
                            }
                            if (StringUtils.startsWith(mime, "audio/", false)) {
                                audioTrack = (Integer) track;
                                break;
                            }
                        }
                        if (audioTrack != null) {
                            int trackIndex = audioTrack;
                            MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                            trackFormat.getClass();
                            // A track without a duration key is still accepted; one that states a
                            // duration must state a positive one.
                            if (!trackFormat.containsKey("durationUs") || trackFormat.getLong("durationUs") > 0) {
                                mediaExtractor.selectTrack(trackIndex);
                                // Reading one sample into a 64 KiB buffer proves the track
                                // decodes; a zero or negative byte count leaves the result false.
                                if (mediaExtractor.readSampleData(ByteBuffer.allocate(65536), 0) > 0) {
                                    readable = true;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    } catch (Throwable th) {
                        try {
                            // The extractor is released on every path, and a failure during
                            // release is ignored so it cannot hide the earlier error.
                            mediaExtractor.release();
                        } catch (Throwable ignored) {
                        }
                        throw th;
                    }
                    try {
                        mediaExtractor.release();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return readable;
    }
}
