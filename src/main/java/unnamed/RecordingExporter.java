/*
 * Turns a recording session's WAV chunks into one finished audio file under cacheDir/completed.
 * exportSession first calls repairSession, which keeps each chunk's m4a that still validates,
 * clears and rebuilds the ones that fail, and transcodes missing ones with at most two attempts
 * per chunk. When every chunk has a source, the m4a chunks are remuxed into one m4a and checked
 * against the summed chunk duration, with one re-repair and retry. Otherwise, or after that retry,
 * mergeWavChunks joins the WAV chunks' PCM into one WAV. Every long step runs through TaskRunner
 * with a timeout cut from the shared TimeBudget, and the manifest is read and rewritten through
 * RecordingSessionManager.
 */
package unnamed;
import kotlin.jvm.functions.Function1;

import android.util.SparseIntArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import java.nio.ByteBuffer;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class RecordingExporter {
    /**
     * Root directory; finished exports go to its "completed" subdirectory.
     */
    public final Object cacheDir;
    public final Object sessionStore;
    /**
     * Despite its name, holds the recording AudioFormat, used for chunk durations, transcoding and
     * the merged WAV.
     */
    public final Object chunkCache;
    /**
     * Supplies the title used when a session's own title is blank.
     */
    public final Object resultCache;
    public final Object scheduler;
    public final Object transcodeScheduler;
    /**
     * Checks that a file holds audio samples; ValidationTask runs it before the duration check.
     */
    public final Object sampleValidator;
    public final Object validator;
    /**
     * Called with a millisecond count to wait between attempts.
     */
    public final Object delayer;

    public RecordingExporter(File cacheDir, RecordingSessionManager sessionStore, AudioFormat chunkCache, CredentialsReader resultCache) {
        AudioFiles audioFiles = AudioFiles.INSTANCE;
        this.cacheDir = cacheDir;
        this.sessionStore = sessionStore;
        this.chunkCache = chunkCache;
        this.resultCache = resultCache;
        this.scheduler = new Scheduler();
        this.transcodeScheduler = new TranscodeScheduler();
        this.sampleValidator = (Function1<File, Boolean>) AudioFiles::hasAudioSamples;
        this.validator = (Function2<File, Long, Boolean>) AudioFiles::hasExpectedDuration;
        this.delayer = Delayer.INSTANCE;
    }

    /**
     * Every long step checks this first, so a spent budget or the disabled flag stops further
     * work.
     */
    public static boolean hasRemainingBudget(TimeBudget budget) {
        return budget.remainingLength() > 0L && !FeatureFlags.disabled.get();
    }

    /**
     * A missing file counts as deleted. The m4a is tried before the wav, and the first file that
     * exists but cannot be deleted makes this return false, leaving the wav untouched.
     */
    public boolean deleteCompletedFiles(String sessionId) {
        File completedDir = new File((File) cacheDir, "completed");
        for (String extension : (Iterable<String>) CollectionUtils.listOf(new String[]{"m4a", "wav"})) {
            File file = new File(completedDir, sessionId + "." + extension);
            if (file.exists() && !file.delete()) return false;
        }
        return true;
    }

    /**
     * Returns a PreparedM4aChunks that is ready only when every chunk ends with a valid m4a
     * source. It returns not-ready at the first chunk whose WAV is invalid, whose budget is spent
     * or whose transcoding fails, leaving later chunks unprocessed. It returns null on an unknown
     * task result.
     */
    public PreparedM4aChunks repairSession(RecordingSession manifest, TimeBudget budget) {
        RecordingSessionManager store = (RecordingSessionManager) sessionStore;
        // An in-progress manifest in the store wins over the one passed in, since it may hold
        // newer m4a fields.
        RecordingSession current = store.getManifestInProgress(manifest.sessionId);
        if (current == null) {
            current = manifest;
        }
        // The outer loop walks the list it started with. The inner lookup finds the same file name
        // in the latest manifest, so an m4a reference cleared or attached earlier in this call is
        // seen.
        for (SessionChunk chunk : (List<SessionChunk>) current.chunks) {
            SessionChunk wav = null;
            for (SessionChunk candidate : (List<SessionChunk>) current.chunks) {
                if (DirectoryChecker.equalsSafely(candidate.fileName, chunk.fileName)) {
                    wav = candidate;
                    break;
                }
            }
            if (wav == null) {
                wav = chunk;
            }
            // An m4a counts as present only with a non-blank name and a positive size. A present
            // m4a that validates against the chunk's duration needs no work, and the loop moves
            // on.
            if (wav.m4aFileName != null && !StringsKt.isBlank(wav.m4aFileName) && wav.m4aBytes > 0L) {
                File sessionDir = store.getSessionDir(current.sessionId);
                if (wav.m4aFileName == null) {
                    Logger3.fail("Required value was null.");
                    return null;
                }
                File existingM4a = new File(sessionDir, wav.m4aFileName);
                if (validateM4a(existingM4a, chunkDurationMs(wav), budget, String.join("", "validate-", current.sessionId, "-", existingM4a.getName()))) {
                    continue;
                }
                AppLogger.INSTANCE.warn(String.join("", "\u5f55\u97f3\u5206\u7247 m4a \u6821\u9a8c\u5931\u8d25\uff0c\u53ea\u91cd\u5efa\u8be5\u5206\u7247\uff0csessionId=", current.sessionId, ", m4a=", existingM4a.getName()));
                // Only this chunk's m4a is dropped; the chunk's WAV and other chunks' m4a files
                // stay.
                existingM4a.delete();
                String clearedSessionId = current.sessionId;
                String clearedWavName = wav.fileName;
                RecordingSession cleared;
                // Drop the stored m4a reference of this chunk from the manifest.
                synchronized (store.guard) {
                    // The manifest is re-read from disk under the store's guard, so the rewrite
                    // starts from the stored copy rather than from the possibly stale current.
                    File clearedDir = store.getSessionDir(clearedSessionId);
                    RecordingSession stored = RecordingSessionManager.readManifest(new File(clearedDir, "manifest.properties"));
                    // Without a stored manifest nothing is written, and current keeps its old m4a
                    // fields.
                    if (stored == null) {
                        cleared = null;
                    } else {
                        // The timestamp comes from the store's helper function, stamped on the
                        // rewritten manifest.
                        long now = ((Number) ((Function0) store.helper).invoke()).longValue();
                        ArrayList updatedChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stored.chunks, 10));
                        for (SessionChunk entry : (Iterable<SessionChunk>) stored.chunks) {
                            if (DirectoryChecker.equalsSafely(entry.fileName, clearedWavName)) {
                                entry = SessionChunk.copy(entry, null, 0L, 0, false, 207);
                            }
                            updatedChunks.add(entry);
                        }
                        cleared = RecordingSession.copy(stored, now, null, updatedChunks, 23);
                        store.writeManifest(cleared);
                    }
                }
                if (cleared != null) {
                    current = cleared;
                }
            }
            File chunkWav = new File(store.getSessionDir(current.sessionId), wav.fileName);
            // A missing or invalid WAV cannot be transcoded, so the whole session is reported not
            // ready.
            if (!AudioFiles.isValidAudioFile(chunkWav) || !hasRemainingBudget(budget))
                return new PreparedM4aChunks(current, false);

            // The m4a name is the WAV name cut at the first dot: "001.wav" gives "001.m4a", and
            // "a.b.wav" gives "a.m4a".
            String baseName = wav.fileName;
            int dot = baseName.indexOf('.');
            if (dot != -1) {
                baseName = baseName.substring(0, dot);
            }
            File finalM4a = new File(store.getSessionDir(current.sessionId), baseName.concat(".m4a"));
            // Attempt transcoding for this chunk.
            String tagSession = current.sessionId;
            long chunkMs = chunkDurationMs(wav);
            File m4a = null;

            // The count carries over between calls. A chunk is tried only if it has no earlier
            // attempt or retry is allowed, and never past two attempts in total. A count of 1 with
            // retry allowed gives one more attempt; a count of 2 gives none, so m4a stays null.
            int attempt = wav.m4aAttemptCount;
            if (attempt <= 0 || wav.m4aRetryAllowed) {
                while (attempt < 2) {
                    attempt++;
                    if (!hasRemainingBudget(budget)) break;
                    // The runner's limit is at most 145 s. The transcoder gets that minus a tenth,
                    // capped at 1000 ms and at least 1 ms. For 200000 ms remaining: 145000 and
                    // 144000. For 5000: 5000 and 4500. For 1: 1 and 1, since the process timeout
                    // is raised back to 1.
                    long timeoutMs = Math.min(145000L, budget.remainingLength());
                    long margin = timeoutMs / 10L;
                    if (margin < 1L) margin = 1L;
                    long processTimeout = timeoutMs - Math.min(1000L, margin);
                    if (processTimeout < 1L) processTimeout = 1L;

                    AppLogger.INSTANCE.info(new StringBuilder(String.join("", 
                            "\u5f55\u97f3\u5206\u7247 m4a \u6709\u9650\u8865\u8f6c\u5f00\u59cb\uff0csessionId=", tagSession, ", wav=", chunkWav.getName(),
                            ", attempt=")).append(attempt).append(", remainingMs=").append(budget.remainingLength()).toString());

                    var result = TaskRunner.run(new StringBuilder(String.join("", "transcode-", tagSession, "-", chunkWav.getName(), "-attempt-")).append(attempt).toString(),
                            timeoutMs, new ExportTask(this, chunkWav, finalM4a, processTimeout));
                    Throwable error;
                    boolean retryable;
                    // A transcode that validates is recorded and ends the loop. Output that fails
                    // validation is deleted and treated as retryable. A TranscodeFailure carries
                    // its own retryable flag, and a runner failure is retryable.
                    if (result instanceof TaskSuccess) {
                        var value = ((TaskSuccess) result).value;
                        if (value instanceof TranscodeSuccess) {
                            File output = ((TranscodeSuccess) value).output;
                            if (validateM4a(output, chunkMs, budget, String.join("", "validate-transcode-", tagSession, "-", chunkWav.getName()))) {
                                store.recordM4aAttempt(tagSession, chunkWav.getName(), true);
                                m4a = output;
                                break;
                            }
                            output.delete();
                            retryable = true;
                            error = new IOException("Transcoded M4A failed sample or duration validation");
                        } else if (value instanceof TranscodeFailure) {
                            TranscodeFailure failure = (TranscodeFailure) value;
                            error = failure.throwable;
                            retryable = failure.retryable;
                        } else {
                            Logger3.unexpected();
                            return null;
                        }
                    } else if (result instanceof TaskFailure) {
                        error = ((TaskFailure) result).error;
                        retryable = true;
                    } else if (result.equals(TaskCancelled.INSTANCE) || result.equals(TaskSkipped.INSTANCE)) {
                        store.recordM4aAttempt(tagSession, chunkWav.getName(), false);
                        break;
                    } else {
                        Logger3.unexpected();
                        return null;
                    }
                    store.recordM4aAttempt(tagSession, chunkWav.getName(), retryable);
                    AppLogger.INSTANCE.warn(error, new StringBuilder(String.join("", 
                            "\u5f55\u97f3\u5206\u7247 m4a \u8865\u8f6c\u5931\u8d25\uff0csessionId=", tagSession, ", wav=", chunkWav.getName(),
                            ", attempt=")).append(attempt).append(", retryable=").append(retryable).toString());
                    // Deletes any partial output before the next attempt or before giving up.
                    finalM4a.delete();
                    if (!retryable || attempt >= 2) break;
                    // The wait is at most 1000 ms and shrinks with the budget, so a spent budget
                    // means no wait.
                    long retryDelay = Math.min(1000L, budget.remainingLength());
                    if (retryDelay > 0L) ((Function1) this.delayer).invoke(retryDelay);
                }
            }

            // One chunk without an m4a makes the session not ready; later chunks are not tried.
            if (m4a == null) return new PreparedM4aChunks(current, false);

            // A null reply from the store keeps the current manifest. The WAV is not deleted.
            RecordingSession replaced = store.attachM4aFile(current.sessionId, wav.fileName, m4a);
            current = replaced != null ? replaced : current;
            AppLogger.INSTANCE.info(StringsKt.trimIndent(new StringBuilder(String.join("", 
                    "\n                \u5f55\u97f3\u5206\u7247 m4a \u8865\u8f6c\u6210\u529f\n                sessionId=", current.sessionId, "\n                wav=", wav.fileName,
                    "\n                m4a=")).append(m4a.getName()).append("\n                m4aSize=").append(m4a.length())
                    .append("\n                wavRetained=true\n                ").toString()));
        }
        RecordingSession refreshed = store.getManifestInProgress(current.sessionId);
        current = refreshed != null ? refreshed : current;
        // An empty chunk list is never ready, and one chunk without a source makes the session not
        // ready.
        boolean allReady = !current.chunks.isEmpty() && store.getChunkSources(current).size() == current.chunks.size();
        return new PreparedM4aChunks(current, allReady);
    }

    /**
     * Gives null only when the fallback WAV merge fails or refuses an incomplete session.
     */
    public AudioResult exportSession(RecordingSession manifest, TimeBudget budget) {
        var prepared = repairSession(manifest, budget);
        if (prepared.allChunksReady) {
            var attempt = 0;
            while (true) {
                var complete = prepared.manifest;
                var sessionId = complete.sessionId;
                List chunks = complete.chunks;
                // At most two remux attempts, each after a repair pass.
                if (attempt >= 2) break;
                // The expected length of the joined file is the sum of the per-chunk durations
                // from WAV sizes or timestamps.
                long totalAudioMs = 0L;
                for (SessionChunk chunk : (List<SessionChunk>) chunks) {
                    totalAudioMs += chunkDurationMs(chunk);
                }
                // Maps each m4a name to its chunk's duration. Sources whose file name matches take
                // that duration; others keep their own. With duplicate names the last chunk's
                // duration wins.
                ArrayList durationEntries = new ArrayList<>();
                for (SessionChunk chunk : (List<SessionChunk>) chunks) {
                    String m4aName = chunk.m4aFileName;
                    if (m4aName != null) {
                        durationEntries.add(new Pair(m4aName, Long.valueOf(chunkDurationMs(chunk))));
                    }
                }
                Map m4aDurations = MapsKt.toMap(durationEntries);
                ArrayList sources = ((RecordingSessionManager) sessionStore).getChunkSources(complete);
                ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sources, 10));
                for (ChunkSource src : (ArrayList<ChunkSource>) sources) {
                    Long m4aMs = (Long) m4aDurations.get(src.file.getName());
                    long durationMs = m4aMs != null ? m4aMs.longValue() : src.durationMs;
                    items.add(new ChunkSource(src.file, durationMs));
                }
                attempt++;
                File m4a = null;
                // Remux runs only with budget left and a source for every chunk; otherwise this
                // attempt yields no file.
                if (hasRemainingBudget(budget) && items.size() == chunks.size()) {
                    long timeoutMs = Math.min(145000L, budget.remainingLength());
                    long margin = timeoutMs / 10L;
                    if (margin < 1L) margin = 1L;
                    // Same timeout split as for transcoding: a limit of at most 145 s, and the
                    // process gets up to 1000 ms less.
                    long processTimeout = timeoutMs - Math.min(1000L, margin);
                    if (processTimeout < 1L) processTimeout = 1L;
                    File completedDir = new File((File) cacheDir, "completed");
                    completedDir.mkdirs();
                    var finalM4a = new File(completedDir, sessionId + ".m4a");
                    var result = TaskRunner.run("remux-" + sessionId + "-attempt-" + attempt, timeoutMs, new ExportTask(this, items, finalM4a, processTimeout));
                    // A null value from a successful run means the remux failed, and it is handled
                    // like a runner failure.
                    TaskSuccess ok = result instanceof TaskSuccess ? (TaskSuccess) result : null;
                    var started = ok == null ? null : (File) ok.value;
                    // A joined file that fails the total-duration check is deleted so no bad
                    // output stays in completed.
                    if (started != null && validateM4a(started, totalAudioMs, budget, "validate-remux-" + sessionId + "-attempt-" + attempt)) {
                        m4a = started;
                    } else {
                        if (started != null) started.delete();
                    }
                }
                if (m4a != null) {
                    AppLogger.INSTANCE.info(StringsKt.trimIndent("\n                        \u5f55\u97f3 m4a \u5206\u7247\u5df2\u5feb\u901f\u5408\u6210\u4e3a\u6700\u7ec8\u6587\u4ef6\n                        sessionId=" + sessionId + "\n                        chunks=" + items.size() + "\n                        attempt=" + attempt + "\n                        output=" + m4a.getAbsolutePath() + "\n                        size=" + m4a.length() + "\n                        "));
                    return buildResult(complete, m4a);
                }
                // After the second attempt, or once the budget is spent, the session falls back to
                // the WAV merge.
                if (attempt >= 2 || !hasRemainingBudget(budget)) return mergeWavChunks(complete);
                long reRepairDelay = Math.min(1000L, budget.remainingLength());
                if (reRepairDelay > 0L) ((Function1) this.delayer).invoke(reRepairDelay);
                // The re-repair can rebuild chunks whose m4a now fails validation. If any chunk
                // stays unready, the WAV merge is used with the newest manifest.
                prepared = repairSession(complete, budget);
                if (!prepared.allChunksReady) return mergeWavChunks(prepared.manifest);
            }
        }
        return mergeWavChunks(prepared.manifest);
    }

    /**
     * Returns null when a chunk's WAV is missing, when no chunk holds samples, when writing or
     * renaming fails, or when the merged file is not valid audio.
     */
    public AudioResult mergeWavChunks(RecordingSession manifest) {
        var wavChunks = ((RecordingSessionManager) sessionStore).getExistingChunkFiles(manifest);
        var sessionId = manifest.sessionId;
        if (wavChunks.size() != manifest.chunks.size()) {
            AppLogger.INSTANCE.warn("\u62d2\u7edd\u5bfc\u51fa\u4e0d\u5b8c\u6574\u7684\u5f55\u97f3 session\uff0csessionId=" + sessionId + ", wavChunks=" + wavChunks.size() + ", totalChunks=" + manifest.chunks.size());
            return null;
        } else {
            File completedDir = new File((File) cacheDir, "completed");
            completedDir.mkdirs();
            var output = new File(completedDir, sessionId + ".wav");
            var format = (AudioFormat) this.chunkCache;
            // Each chunk starts with a 44-byte WAV header.
            List<File> usable = new ArrayList<>();
            for (Object chunkFile : wavChunks) {
                File file = (File) chunkFile;
                // A chunk of 44 bytes or less has only a header and no samples, so it is skipped.
                if (file.exists() && file.length() > 44L) {
                    usable.add(file);
                }
            }
            File merged = null;
            if (!usable.isEmpty()) {
                output.getParentFile().mkdirs();
                // The hidden temporary file has a random UUID in its name and sits in the output's
                // directory, so renameTo can move it into place.
                var tmp = new File(output.getParentFile(), "." + output.getName() + "." + java.util.UUID.randomUUID() + ".pending");
                var writer = new WavFileWriter(tmp, format);
                try {
                    writer.open();
                    var buffer = new byte[8192];
                    for (File file : usable) {
                        try (FileInputStream input = new FileInputStream(file)) {
                            // A chunk whose header cannot be fully skipped adds nothing.
                            if (input.skip(44L) < 44L) continue;
                            int read;
                            while ((read = input.read(buffer)) > 0) writer.writeSamples(read, buffer);
                        }
                    }
                    writer.finish();
                    // More than 44 bytes means at least one byte of samples was written after the
                    // header.
                    if (tmp.length() > 44L && tmp.exists() && tmp.length() > 0L) {
                        if (!DirectoryChecker.equalsSafely(tmp.getParentFile(), output.getParentFile()))
                            throw new IllegalArgumentException("Temporary and destination files must be in the same directory");
                        if (tmp.renameTo(output)) merged = output;
                    }
                } catch (Exception mergeError) {
                    AppLogger.INSTANCE.warn(mergeError, "Failed to merge WAV chunks: " + output.getAbsolutePath());
                } finally {
                    try {
                        // finish runs again here with errors ignored, so the writer is closed even
                        // when the write loop threw.
                        writer.finish();
                    } catch (Throwable ignored) {
                    }
                    // After a successful rename the temporary path no longer exists, so this only
                    // removes leftovers.
                    tmp.delete();
                }
            }
            if (merged == null) return null;
            // An invalid merged WAV is deleted so completed never keeps an unusable file.
            if (!AudioFiles.isValidAudioFile(merged)) {
                merged.delete();
                return null;
            }
            AppLogger.INSTANCE.warn(StringsKt.trimIndent(new StringBuilder(String.join("", "\n            \u5f55\u97f3\u5df2\u4f7f\u7528\u5b8c\u6574 WAV \u5b89\u5168\u843d\u76d8\uff0c\u7b49\u5f85\u540e\u53f0\u4f18\u5316\u4e3a M4A\n            sessionId=", sessionId, "\n            wav=", merged.getAbsolutePath(), "\n            wavSize=")).append(merged.length()).append("\n            ").toString()));
            return buildResult(manifest, merged);
        }
    }

    /**
     * Uses PCM bytes over the bytes per second. A wavSize of 64044 at 16 kHz, 16-bit mono (32000
     * bytes per second) gives 64000 * 1000 / 32000 = 2000 ms.
     */
    public long chunkDurationMs(SessionChunk chunk) {
        long pcmBytes = chunk.bytes - 44L;
        if (pcmBytes < 0L) pcmBytes = 0L;
        int sampleRate = ((AudioFormat) chunkCache).bytesPerSecond;
        long rateMs = sampleRate > 0 ? pcmBytes * 1000L / sampleRate : 0L;
        Long byRate = rateMs;
        // A header-only chunk (bytes 44) or a zero rate gives 0 here and falls back to timestamps:
        // startedAt 1000 and endedAt 3500 give 2500. A negative span gives 0.
        if (rateMs <= 0L) byRate = null;
        if (byRate != null) return byRate;
        var byTime = chunk.endedAt - chunk.startedAt;
        return byTime < 0L ? 0L : byTime;
    }

    /**
     * A missing file or spent budget fails without running the check. The check gets at most 30 s,
     * and a failure, cancellation or skip all count as invalid.
     */
    public boolean validateM4a(File file, long expectedMs, TimeBudget budget, String tag) {
        if (!file.exists() || !hasRemainingBudget(budget)) return false;
        var timeout = Math.min(budget.remainingLength(), 30000L);
        var result = TaskRunner.run(tag, timeout, new ValidationTask(this, file, expectedMs));
        if (!(result instanceof TaskSuccess)) {
            if (result instanceof TaskFailure) {
                var error = ((TaskFailure) result).error;
                AppLogger.INSTANCE.warn(error, String.join("", "\u5f55\u97f3 m4a \u6821\u9a8c\u5931\u8d25: ", file.getAbsolutePath()));
                return false;
            } else if (!result.equals(TaskCancelled.INSTANCE) && !result.equals(TaskSkipped.INSTANCE)) {
                Logger3.unexpected();
                return false;
            } else return false;
        }
        return (Boolean) ((TaskSuccess) result).value;
    }

    public AudioResult buildResult(RecordingSession manifest, File output) {
        // The fallback title is fetched only when the session's title is blank.
        var title = StringsKt.isBlank(manifest.title) ? ((CredentialsReader) this.resultCache).invoke() : manifest.title;
        return new AudioResult(output, title, manifest.startedAt, manifest.sessionId, manifest.chunks.size());
    }

    /**
     * One long step of RecordingExporter, run by TaskRunner within the exporter's time budget: with a
     * chunk's WAV it transcodes that chunk to m4a (TranscodeScheduler, giving a TranscodeResult); with
     * the session's m4a sources it joins them into one m4a (Scheduler, giving the file or null).
     * processTimeout is what the step itself may take, a little under the runner's limit.
     */
    public static final class ExportTask implements Function0 {
        public final RecordingExporter exporter;
        public final File wav;
        public final List sources;
        public final File output;
        public final long processTimeout;

        public ExportTask(RecordingExporter exporter, File wav, File output, long processTimeout) {
            this.exporter = exporter;
            this.wav = wav;
            this.sources = null;
            this.output = output;
            this.processTimeout = processTimeout;
        }

        public ExportTask(RecordingExporter exporter, List sources, File output, long processTimeout) {
            this.exporter = exporter;
            this.wav = null;
            this.sources = sources;
            this.output = output;
            this.processTimeout = processTimeout;
        }

        @Override
        public Object invoke() {
            // The list constructor leaves wav null, so a task made with it always remuxes.
            if (wav != null) {
                return ((TranscodeScheduler) exporter.transcodeScheduler).transcode(wav, output, (AudioFormat) exporter.chunkCache, processTimeout);
            }
            return ((Scheduler) exporter.scheduler).remux(sources, output);
        }
    }

    /**
     * Checks an m4a that RecordingExporter made or kept: it must hold audio samples and last about as
     * long as the WAV it came from. Run by TaskRunner, it gives Boolean.TRUE or Boolean.FALSE.
     */
    public static final class ValidationTask implements Function0 {
        public final RecordingExporter exporter;
        public final File file;
        public final long expectedMs;

        public ValidationTask(RecordingExporter exporter, File file, long expectedMs) {
            this.exporter = exporter;
            this.file = file;
            this.expectedMs = expectedMs;
        }

        @Override
        public Object invoke() {
            // The && short-circuits, so the duration check runs only for a file that holds
            // samples.
            boolean valid = (Boolean) ((Function1) exporter.sampleValidator).invoke(file)
                    && (Boolean) ((Function2) exporter.validator).invoke(file, expectedMs);
            return valid;
        }
    }

    /**
     * Transcodes one recording chunk from WAV to m4a with AacTranscoder; the transcoder gives up when
     * the thread that runs it is interrupted (TaskRunner interrupts it when its time is out).
     */
    public static final class TranscodeScheduler {
        public TranscodeResult transcode(File wav, File m4a, AudioFormat format, long timeoutMs) {
            // The interrupt check runs on the thread that runs the transcoder, so an interrupted
            // task thread stops it.
            return (TranscodeResult) new AacTranscoder(wav, m4a, format, timeoutMs, () -> Thread.currentThread().isInterrupted()).invoke();
        }
    }

    /**
     * Joins a recording's m4a chunks, in order, into one m4a without re-encoding: the audio track of
     * each source is copied into one MediaMuxer track, each source's samples shifted by the durations
     * of the sources before it. Written to a pending file beside the output and renamed into place;
     * gives the output, or null when a source has no audio track or the join fails.
     */
    public static final class Scheduler {
        public File remux(List sources, File output) {
            // The pending name has no random part, so two remuxes to the same output share it.
            File pending = new File(output.getParentFile(), "." + output.getName() + ".pending");
            MediaMuxer muxer = null;
            boolean started = false;
            try {
                muxer = new MediaMuxer(pending.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int track = -1;
                long offsetUs = 0L;
                // One 1 MiB buffer is reused for every sample of every source.
                ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                for (ChunkSource source : (List<ChunkSource>) sources) {
                    MediaExtractor extractor = new MediaExtractor();
                    try {
                        extractor.setDataSource(source.file.getAbsolutePath());
                        int audio = -1;
                        for (int i = 0; i < extractor.getTrackCount(); i++) {
                            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                            if (mime != null && mime.startsWith("audio/")) {
                                audio = i;
                                break;
                            }
                        }
                        // A source without an audio track fails the whole join; the finally block
                        // releases the muxer and deletes the pending file.
                        if (audio < 0) return null;
                        extractor.selectTrack(audio);
                        // The muxer track takes its format from the first source only, and later
                        // sources' samples go to that same track.
                        if (!started) {
                            track = muxer.addTrack(extractor.getTrackFormat(audio));
                            muxer.start();
                            started = true;
                        }
                        int size;
                        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                            // Each sample time is shifted by the preceding sources' durations.
                            // After a 2000 ms first source, the second source's sample at 0 µs is
                            // written at 2,000,000 µs.
                            info.set(0, size, offsetUs + extractor.getSampleTime(), extractor.getSampleFlags());
                            muxer.writeSampleData(track, buffer, info);
                            extractor.advance();
                        }
                        // The offset uses the ChunkSource's durationMs, not the length the
                        // extractor reports.
                        offsetUs += source.durationMs * 1000L;
                    } finally {
                        extractor.release();
                    }
                }
                // An empty source list never starts the muxer and gives null.
                if (!started) return null;
                muxer.stop();
                muxer.release();
                // Clearing muxer keeps the finally block from releasing it a second time.
                muxer = null;
                return pending.length() > 0L && pending.renameTo(output) ? output : null;
            } catch (Exception e) {
                AppLogger.INSTANCE.w(e, "Failed to join m4a chunks: " + output.getAbsolutePath());
                return null;
            } finally {
                if (muxer != null) {
                    try {
                        muxer.release();
                    } catch (Throwable ignored) {
                    }
                }
                pending.delete();
            }
        }
    }
}
