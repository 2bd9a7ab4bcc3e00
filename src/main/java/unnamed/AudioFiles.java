/*
 * Checks whether a file holds readable audio, and whether its audio track gives a sample or lasts
 * an expected time. isValidAudioFile reads the 44-byte header itself for a .wav file of any letter
 * case and hands every other extension to the platform MediaExtractor; read errors give false
 * rather than an exception. hasAudioSamples and hasExpectedDuration both go through
 * audioTrackInfo, which opens an extractor, takes the first track whose mime starts with "audio/",
 * and reports that track's duration or null. Each extractor is released in a finally block once
 * the check ends.
 */
package unnamed;
import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;

public final class AudioFiles {
    public static final AudioFiles INSTANCE = new AudioFiles();

    /**
     * The file must exist and be non-empty. A .wav file must also be longer than 44 bytes, or the
     * result stays false. Any other extension needs an audio track with a positive or unstated
     * duration whose first read returns bytes.
     */
    public static final boolean isValidAudioFile(File file) {
        // Throws NullPointerException when file is null.
        file.getClass();
        boolean valid = false;
        if (file.exists() && file.length() > 0) {
            String extension = FileUtils.getExtension(file);
            if (extension.equalsIgnoreCase("wav")) {
                // WAV: check the 44-byte header tags and that the data chunk fits the file
                if (file.length() > 44) {
                    Object result;
                    try {
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                        try {
                            byte[] header = new byte[44];
                            // The length check above guarantees that 44 bytes are available, so
                            // readFully does not hit end of file on a file of the length seen
                            // there.
                            randomAccessFile.readFully(header);
                            // little-endian size of the data chunk
                            long dataSize = (header[40] & 0xffL) | ((header[41] & 0xffL) << 8)
                                    | ((header[42] & 0xffL) << 16) | ((header[43] & 0xffL) << 24);
                            // The tags must sit at fixed offsets: "RIFF" at 0-3, "WAVE" at 8-11
                            // and "data" at 36-39. A file whose data chunk starts anywhere else is
                            // rejected.
                            byte[] riffTag = ArraysKt.copyOfRange(header, 0, 4);
                            Charset charset = Charsets.UTF_8;
                            if (new String(riffTag, charset).equals("RIFF")) {
                                byte[] waveTag = ArraysKt.copyOfRange(header, 8, 12);
                                if (new String(waveTag, charset).equals("WAVE")) {
                                    byte[] dataTag = ArraysKt.copyOfRange(header, 36, 40);
                                    // The data size must fit in the bytes after the header. For a
                                    // 1044-byte file it must be 1 to 1000, so a header that claims
                                    // more bytes than follow fails.
                                    if (new String(dataTag, charset).equals("data") && dataSize > 0
                                            && dataSize <= file.length() - 44) {
                                        valid = true;
                                    }
                                }
                            }
                        } catch (Throwable error) {
                            // Closes the file with the original error attached, then rethrows it
                            // so that the outer catch turns it into a ResultFailure.
                            try {
                                throw error;
                            } catch (Throwable rethrown) {
                                CloseableKt.closeFinally(randomAccessFile, error);
                                throw rethrown;
                            }
                        }
                        // Reached only on the normal path; the error path has already closed the
                        // file.
                        randomAccessFile.close();
                        result = valid;
                    } catch (Throwable error) {
                        result = new ResultFailure(error);
                    }
                    // Any failure, including an IOException from opening or reading the file, maps
                    // to false.
                    return (Boolean) (result instanceof ResultFailure ? Boolean.FALSE : result);
                }
            } else {
                Object extractorResult;
                try {
                    extractorResult = new MediaExtractor();
                } catch (Throwable error) {
                    extractorResult = new ResultFailure(error);
                }
                // If the extractor cannot be built, mediaExtractor is null and the check is
                // skipped, so the method returns false.
                MediaExtractor mediaExtractor = (MediaExtractor) (extractorResult instanceof ResultFailure ? null : extractorResult);
                if (mediaExtractor != null) {
                    try {
                        mediaExtractor.setDataSource(file.getAbsolutePath());
                        // first track whose mime type is audio
                        Integer audioTrack = null;
                        // Tracks are scanned in index order and the loop stops at the first audio
                        // track, so later audio tracks are never considered.
                        Iterator iterator = RangesKt.until(0, mediaExtractor.getTrackCount()).iterator();
                        while (((IntIterator) iterator).hasNext()) {
                            Object track = ((IntIterator) iterator).next();
                            String mime = mediaExtractor.getTrackFormat(((Number) track).intValue()).getString("mime");
                            // A track without a mime type is treated as "" and so never counts as
                            // audio.
                            if (mime == null) {
                                mime = "";
                            }
                            if (StringsKt.startsWith(mime, "audio/", false)) {
                                audioTrack = (Integer) track;
                                break;
                            }
                        }
                        if (audioTrack != null) {
                            int trackIndex = audioTrack;
                            MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                            trackFormat.getClass();
                            // An unstated duration passes, but a stated one must be above zero, so
                            // a zero-length track is invalid.
                            if (!trackFormat.containsKey("durationUs") || trackFormat.getLong("durationUs") > 0) {
                                mediaExtractor.selectTrack(trackIndex);
                                // Reads up to 64 KiB of the first sample at offset 0. A result of
                                // 0 or -1 (no sample) leaves the file invalid.
                                if (mediaExtractor.readSampleData(ByteBuffer.allocate(65536), 0) > 0) {
                                    valid = true;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // unreadable media counts as invalid
                    } finally {
                        // Errors from release are swallowed so that they cannot replace the
                        // result.
                        try {
                            mediaExtractor.release();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
        return valid;
    }

    /** True when the file's first audio track gives at least one sample; false on any error. */
    public static boolean hasAudioSamples(File file) {
        return audioTrackInfo(file, true) != null;
    }

    /**
     * True when the file's audio track lasts about expectedMs: within half a second or a twentieth
     * of it, whichever is more (an encoder adds a few frames). A track that states no duration
     * passes. False when the file has no audio track.
     */
    public static boolean hasExpectedDuration(File file, long expectedMs) {
        Long durationUs = audioTrackInfo(file, false);
        if (durationUs == null) {
            return false;
        }
        if (durationUs < 0L) {
            return true;
        }
        // Microseconds are cut to whole milliseconds. With expectedMs 20000 the tolerance is
        // max(500, 1000) = 1000, so a 20,800,000 µs track (20800 ms, off by 800) passes. With 4000
        // ms the tolerance is 500.
        return Math.abs(durationUs / 1000L - expectedMs) <= Math.max(500L, expectedMs / 20L);
    }

    /** The audio track's duration in microseconds (-1 when unstated), or null without a track or sample. */
    private static Long audioTrackInfo(File file, boolean needSample) {
        if (!file.exists() || file.length() <= 0L) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(file.getAbsolutePath());
            // Only the first audio track decides the result, because each branch below returns.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString("mime");
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                if (needSample) {
                    extractor.selectTrack(i);
                    // When that track has no sample, the method returns null at once, even if
                    // later audio tracks exist.
                    if (extractor.readSampleData(ByteBuffer.allocate(65536), 0) <= 0) {
                        return null;
                    }
                }
                // -1 marks a duration the track does not state; hasExpectedDuration treats it as
                // passing.
                return format.containsKey("durationUs") ? format.getLong("durationUs") : -1L;
            }
            return null;
        } catch (Exception e) {
            // A file the extractor cannot read gives null, the same as a file with no audio track.
            return null;
        } finally {
            extractor.release();
        }
    }
}
