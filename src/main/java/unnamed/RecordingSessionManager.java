/*
 * Keeps recording sessions on disk, one directory per session under root/in-progress, with a
 * properties manifest describing the session and its ordered chunks. Every method that changes a
 * manifest reads the current one, builds a modified copy stamped with the clock's time, and writes
 * it back through writeManifest, which commits through a temporary file and a rename. readManifest
 * turns any unreadable or incomplete manifest into null, so callers treat a corrupt manifest like
 * a missing one. The two scans that list sessions also fold stray WAV files found in a session
 * directory into its manifest before filtering and sorting the results.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.ranges.IntRange;


import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;



import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.reflect.KClass;

/**
 * The recording session store: manifests and chunks under root/in-progress/<sessionId>,
 * timestamps from the clock in helper, new session ids from the supplier in state, and every
 * manifest read-modify-write under guard.
 */
public final class RecordingSessionManager {
    /**
     * Base directory as a File; every path is built from it by casting, so it must hold a File.
     */
    public Object root;
    /**
     * Clock as a Function0 whose result is read as a Number and converted to long for startedAt
     * and updatedAt.
     */
    public Object helper;
    /**
     * Function0 whose String result becomes the id of each new session in createSession.
     */
    public Object state;
    /**
     * Lock object that every public read-modify-write method holds for the whole read, copy and
     * write.
     */
    public Object guard;

    /**
     * The clock and id supplier are stored uncalled and invoked fresh on each use.
     */
    public RecordingSessionManager(File root, Function0 clock, Function0 idSupplier) {
        this.root = root;
        helper = clock;
        state = idSupplier;
        guard = new Object();
    }

    /**
     * Streams the file through MD5 in 4096-byte blocks and returns 32 lowercase hex digits; on an
     * I/O, security or algorithm failure it returns the exception's text instead of a digest.
     */
    public static String computeFileHash(String path) {
        try {
            File file = new File(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream stream = new FileInputStream(file)) {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = stream.read(buffer);
                    // read returns -1 at end of stream, and it cannot return 0 here because the
                    // buffer is never empty, so this test only fires at the end.
                    if (read <= 0) {
                        // BigInteger drops leading zero bytes, and %032x pads them back, so a
                        // digest starting with a zero byte still yields 32 characters.
                        return String.format("%032x", new BigInteger(1, digest.digest()));
                    }
                    digest.update(buffer, 0, read);
                }
            }
        } catch (IOException | SecurityException | NoSuchAlgorithmException e) {
            return e.toString();
        }
    }

    /**
     * Returns null when the file is absent and also when loading or parsing fails in any way,
     * because the outer catch takes every Throwable.
     */
    public static RecordingSession readManifest(File file) {
        if (!file.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                properties.load(fileInputStream);
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();
            String sessionId = properties.getProperty("sessionId");
            String title = properties.getProperty("title", "");
            String startedAtText = properties.getProperty("startedAt");
            // startedAt, updatedAt and state have no default; a missing key makes this getClass
            // call throw, and the whole read returns null.
            startedAtText.getClass();
            long startedAt = Long.parseLong(startedAtText);
            String updatedAtText = properties.getProperty("updatedAt");
            updatedAtText.getClass();
            long updatedAt = Long.parseLong(updatedAtText);
            String stateText = properties.getProperty("state");
            stateText.getClass();
            // valueOf throws on a state name the enum does not know, which also turns the read
            // into null.
            CompletionStatus status = CompletionStatus.valueOf(stateText);
            String chunkCountText = properties.getProperty("chunkCount", "0");
            chunkCountText.getClass();
            // Indices run from 0 to chunkCount minus 1; a count of 0 or a negative count gives an
            // empty range and no chunks.
            IntRange intRange = RangesKt.until(0, Integer.parseInt(chunkCountText));
            ArrayList chunks = new ArrayList<>();
            Iterator it = intRange.iterator();
            while (it.hasNext()) {
                String prefix = "chunk." + ((IntIterator) it).nextInt();
                SessionChunk sessionChunk = null;
                String fileName = properties.getProperty(prefix + ".fileName");
                // An index with no fileName key is skipped rather than failing the read, so the
                // list can be shorter than chunkCount; every other chunk key falls back to its
                // default.
                if (fileName != null) {
                    String chunkStartedText = properties.getProperty(prefix + ".startedAt", "0");
                    chunkStartedText.getClass();
                    long chunkStartedAt = Long.parseLong(chunkStartedText);
                    String chunkEndedText = properties.getProperty(prefix + ".endedAt", "0");
                    chunkEndedText.getClass();
                    long chunkEndedAt = Long.parseLong(chunkEndedText);
                    String bytesText = properties.getProperty(prefix + ".bytes", "0");
                    bytesText.getClass();
                    long bytes = Long.parseLong(bytesText);
                    String m4aFileName = properties.getProperty(prefix + ".m4aFileName");
                    String m4aBytesText = properties.getProperty(prefix + ".m4aBytes", "0");
                    m4aBytesText.getClass();
                    long m4aBytes = Long.parseLong(m4aBytesText);
                    String attemptCountText = properties.getProperty(prefix + ".m4aAttemptCount", "0");
                    attemptCountText.getClass();
                    int attemptCount = Integer.parseInt(attemptCountText);
                    // Absent or unparseable retry flags read as true and false respectively, since
                    // parseBoolean only accepts "true" in any case.
                    boolean retryAllowed = Boolean.parseBoolean(properties.getProperty(prefix + ".m4aRetryAllowed", "true"));
                    sessionChunk = new SessionChunk(fileName, chunkStartedAt, chunkEndedAt, bytes, m4aFileName, m4aBytes, attemptCount, retryAllowed);
                }
                if (sessionChunk != null) {
                    chunks.add(sessionChunk);
                }
            }
            // A manifest without sessionId makes requireNonNull throw, which the catch below turns
            // into null.
            return new RecordingSession(Objects.requireNonNull(sessionId), title, startedAt, updatedAt, status, chunks);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Maps every chunk to its WAV file in manifest order and keeps only those that exist and are
     * longer than 44 bytes.
     */
    public ArrayList getExistingChunkFiles(RecordingSession recordingSession) {
        File sessionDir = getSessionDir(recordingSession.sessionId);
        Iterable chunks = recordingSession.chunks;
        ArrayList files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
            files.add(new File(sessionDir, chunk.fileName));
        }
        ArrayList existing = new ArrayList<>();
        for (Object item : files) {
            File chunkFile = (File) item;
            if (chunkFile.exists() && chunkFile.length() > 44L) {
                existing.add(item);
            }
        }
        return existing;
    }

    /**
     * The id is used unchecked as a single path segment under root/in-progress.
     */
    public File getSessionDir(String str) {
        str.getClass();
        return new File(new File((File) this.root, "in-progress"), str);
    }

    /**
     * Returns one source per chunk whose m4a file is recorded, exists and is non-empty, with the
     * chunk's duration; chunks without such a file are left out, so the result can be shorter than
     * the chunk list.
     */
    public ArrayList getChunkSources(RecordingSession recordingSession) {
        File sessionDir = getSessionDir(recordingSession.sessionId);
        Iterable chunks = recordingSession.chunks;
        ArrayList sources = new ArrayList<>();
        for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
            String m4aFileName = chunk.m4aFileName;
            ChunkSource source = null;
            if (m4aFileName != null) {
                File m4aFile = new File(sessionDir, m4aFileName);
                if (m4aFile.exists()) {
                    long length = m4aFile.length();
                    if (length > 0L) {
                        // Example: startedAt 1000 and endedAt 4000 give 3000; if endedAt is
                        // earlier than startedAt the negative difference is clamped to 0.
                        long elapsed = chunk.endedAt - chunk.startedAt;
                        source = new ChunkSource(m4aFile, elapsed >= 0L ? elapsed : 0L);
                    }
                }
            }
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * Returns null without writing when no manifest exists; otherwise every chunk whose fileName
     * matches gets the m4a file's name and current length, and the rewritten session is returned.
     */
    public RecordingSession attachM4aFile(String sessionId, String chunkFileName, File m4aFile) {
        sessionId.getClass();
        chunkFileName.getClass();
        RecordingSession updated;
        synchronized (guard) {
            RecordingSession current = readManifest(new File(getSessionDir(sessionId), "manifest.properties"));
            if (current == null) {
                updated = null;
            } else {
                // The clock is read once per update so every changed chunk shares one updatedAt.
                long now = ((Number) ((Function0) helper).invoke()).longValue();
                Iterable chunks = current.chunks;
                ArrayList updatedChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
                for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
                    if (Intrinsics.areEqual(chunk.fileName, chunkFileName)) {
                        chunk = SessionChunk.copy(chunk, m4aFile.getName(), m4aFile.length(), 0, false, 207);
                    }
                    updatedChunks.add(chunk);
                }
                updated = RecordingSession.copy(current, now, null, updatedChunks, 23);
                writeManifest(updated);
            }
        }
        return updated;
    }

    /**
     * Falls back to the caller's session when no manifest can be read, so this call also recreates
     * a missing or corrupt manifest with the pending state.
     */
    public void markOptimizationPending(RecordingSession recordingSession) {
        recordingSession.getClass();
        synchronized (guard) {
            RecordingSession current = readManifest(new File(getSessionDir(recordingSession.sessionId), "manifest.properties"));
            if (current == null) {
                current = recordingSession;
            }
            long now = ((Number) ((Function0) helper).invoke()).longValue();
            CompletionStatus pending = CompletionStatus.OPTIMIZATION_PENDING;
            Iterable chunks = current.chunks;
            ArrayList resetChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
            for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
                // Every chunk goes through the same copy call that resetPendingChunks uses.
                resetChunks.add(SessionChunk.copy(chunk, null, 0L, 0, true, 63));
            }
            writeManifest(RecordingSession.copy(current, now, pending, resetChunks, 7));
        }
    }

    /**
     * Reads under guard so the result never interleaves with a read-modify-write in another thread
     * of this instance.
     */
    public RecordingSession getManifestInProgress(String str) {
        str.getClass();
        RecordingSession recordingSession;
        synchronized (guard) {
            File sessionDir = new File(new File((File) this.root, "in-progress"), str);
            recordingSession = readManifest(new File(sessionDir, "manifest.properties"));
        }
        return recordingSession;
    }

    /**
     * Does nothing when the manifest is missing or unreadable; for each chunk named chunkFileName
     * it passes the attempt count plus one and the caller's retry flag to copy.
     */
    public void recordM4aAttempt(String sessionId, String chunkFileName, boolean retryAllowed) {
        sessionId.getClass();
        synchronized (guard) {
            RecordingSession session = readManifest(new File(getSessionDir(sessionId), "manifest.properties"));
            if (session != null) {
                long now = ((Number) ((Function0) helper).invoke()).longValue();
                Iterable chunks = session.chunks;
                ArrayList updatedChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
                for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
                    if (Intrinsics.areEqual(chunk.fileName, chunkFileName)) {
                        chunk = SessionChunk.copy(chunk, null, 0L, chunk.m4aAttemptCount + 1, retryAllowed, 63);
                    }
                    updatedChunks.add(chunk);
                }
                writeManifest(RecordingSession.copy(session, now, null, updatedChunks, 23));
            }
        }
    }

    /**
     * Does not take guard itself; both callers in this class call it while already holding it.
     * Example: with chunk_0000.wav in the manifest and chunk_0001.wav of 2000 bytes plus
     * chunk_0002.wav of 44 bytes on disk, only chunk_0001.wav is added.
     */
    public RecordingSession recoverOrphanChunks(RecordingSession recordingSession, File file) {
        List chunks = recordingSession.chunks;
        ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        Iterator it = chunks.iterator();
        while (it.hasNext()) {
            names.add(((SessionChunk) it.next()).fileName);
        }
        Set knownNames = CollectionsKt.toSet(names);
        // listFiles returns null when the path is not a directory or cannot be read, and that is
        // treated as an empty listing.
        File[] listFiles = file.listFiles();
        int i = 0;
        if (listFiles == null) {
            listFiles = new File[0];
        }
        ArrayList wavFiles = new ArrayList<>();
        int length = listFiles.length;
        for (; i < length; i++) {
            File candidate = listFiles[i];
            // The extension test ignores case, so both .wav and .WAV files count.
            if (candidate.isFile() && FileUtils.getExtension(candidate).equalsIgnoreCase("wav")) {
                wavFiles.add(candidate);
            }
        }
        ArrayList orphans = new ArrayList<>();
        for (Object item : wavFiles) {
            File wavFile = (File) item;
            if (!knownNames.contains(wavFile.getName()) && wavFile.length() > 44L) {
                orphans.add(item);
            }
        }
        List sorted = CollectionsKt.sortedWith(orphans, new IndexedComparator(10));
        // With no orphans the input session is returned as is and nothing is written.
        if (sorted.isEmpty()) {
            return recordingSession;
        }
        ArrayList recovered = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (File orphan : (List<File>) sorted) {
            // A recovered chunk has no timing of its own, so its file's modification time serves
            // as both start and end, with no m4a file and retry allowed.
            recovered.add(new SessionChunk(Objects.requireNonNull(orphan.getName()), orphan.lastModified(), orphan.lastModified(),
                    orphan.length(), null, 0L, 0, true));
        }
        // Recovered chunks are placed after the known chunks.
        List merged = CollectionsKt.plus(chunks, recovered);
        RecordingSession updated = RecordingSession.copy(recordingSession, ((Number) ((Function0) helper).invoke()).longValue(), null, merged, 23);
        writeManifest(updated);
        return updated;
    }

    /**
     * Only acts on a session in the pending state; other states and unreadable manifests are left
     * untouched.
     */
    public void resetPendingChunks(String str) {
        str.getClass();
        synchronized (guard) {
            RecordingSession session = readManifest(new File(getSessionDir(str), "manifest.properties"));
            if (session != null && session.state == CompletionStatus.OPTIMIZATION_PENDING) {
                long now = ((Number) ((Function0) helper).invoke()).longValue();
                Iterable chunks = session.chunks;
                ArrayList resetChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
                for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
                    resetChunks.add(SessionChunk.copy(chunk, null, 0L, 0, true, 63));
                }
                writeManifest(RecordingSession.copy(session, now, null, resetChunks, 23));
            }
        }
    }

    /**
     * Chunk keys are numbered from 0 in list order, matching what readManifest expects. Any
     * failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public void writeManifest(RecordingSession recordingSession) {
        try {
            String sessionId = recordingSession.sessionId;
            File sessionDir = getSessionDir(sessionId);
            sessionDir.mkdirs();
            File manifestFile = new File(sessionDir, "manifest.properties");
            Properties properties = new Properties();
            properties.setProperty("sessionId", sessionId);
            properties.setProperty("title", recordingSession.title);
            properties.setProperty("startedAt", String.valueOf(recordingSession.startedAt));
            properties.setProperty("updatedAt", String.valueOf(recordingSession.updatedAt));
            properties.setProperty("state", recordingSession.state.name());
            List chunks = recordingSession.chunks;
            properties.setProperty("chunkCount", String.valueOf(chunks.size()));
            Iterator iterator = chunks.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                int next = i + 1;
                // Stops the counter from wrapping past Integer.MAX_VALUE into negative indices.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                SessionChunk chunk = (SessionChunk) item;
                String prefix = "chunk." + i;
                properties.setProperty(prefix.concat(".fileName"), chunk.fileName);
                properties.setProperty(prefix.concat(".startedAt"), String.valueOf(chunk.startedAt));
                properties.setProperty(prefix.concat(".endedAt"), String.valueOf(chunk.endedAt));
                properties.setProperty(prefix.concat(".bytes"), String.valueOf(chunk.bytes));
                String m4aFileName = chunk.m4aFileName;
                // A null m4a name writes no key at all, which readManifest reads back as null.
                if (m4aFileName != null) {
                    properties.setProperty(prefix.concat(".m4aFileName"), m4aFileName);
                }
                properties.setProperty(prefix.concat(".m4aBytes"), String.valueOf(chunk.m4aBytes));
                properties.setProperty(prefix.concat(".m4aAttemptCount"), String.valueOf(chunk.m4aAttemptCount));
                properties.setProperty(prefix.concat(".m4aRetryAllowed"), String.valueOf(chunk.m4aRetryAllowed));
                i = next;
            }
            File parentFile = manifestFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // Written to a pending file first, then renamed over the manifest.
            File pendingFile = new File(manifestFile.getParentFile(), "." + manifestFile.getName() + "." + UUID.randomUUID() + ".pending");
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(pendingFile);
            } catch (Throwable e) {
                pendingFile.delete();
                throw e;
            }
            try {
                properties.store(stream, "tallybird recording session");
                // Syncing before the rename ensures the manifest that replaces the old one already
                // has its contents on storage.
                stream.getFD().sync();
            } catch (Throwable e) {
                try {
                    CloseableKt.closeFinally(stream, e);
                } finally {
                    pendingFile.delete();
                }
                throw e;
            }
            File committed = null;
            try {
                stream.close();
                // An empty or vanished temporary file is never renamed, and a failed rename leaves
                // committed null, which makes the method throw.
                if (pendingFile.exists() && pendingFile.length() > 0L) {
                    // The rename replaces the manifest only when both files sit in one directory,
                    // which is checked here.
                    if (!Intrinsics.areEqual(pendingFile.getParentFile(), manifestFile.getParentFile())) {
                        throw new IllegalArgumentException("Temporary and destination files must be in the same directory");
                    }
                    if (pendingFile.renameTo(manifestFile)) {
                        committed = manifestFile;
                    }
                }
                if (committed == null) {
                    String message = "Failed to atomically commit recording manifest: " + manifestFile.getAbsolutePath();
                    throw new IllegalStateException(message.toString());
                }
            } catch (Throwable e) {
                pendingFile.delete();
                throw e;
            }
            // After a successful rename the temporary file no longer exists, so this delete only
            // removes a leftover.
            pendingFile.delete();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Keeps the chunks and title of the stored manifest, or of the caller's session when none can
     * be read, and changes only the state and updatedAt.
     */
    public RecordingSession updateState(RecordingSession recordingSession, CompletionStatus completionStatus) {
        RecordingSession updated;
        synchronized (guard) {
            RecordingSession current = readManifest(new File(getSessionDir(recordingSession.sessionId), "manifest.properties"));
            updated = RecordingSession.copy(current == null ? recordingSession : current,
                    ((Number) ((Function0) helper).invoke()).longValue(), completionStatus, null, 39);
            writeManifest(updated);
        }
        return updated;
    }

    /**
     * startedAt and updatedAt take the same clock reading; if the supplier repeats an id, the
     * rename replaces that session's existing manifest.
     */
    public RecordingSession createSession(String str) {
        RecordingSession recordingSession;
        synchronized (guard) {
            long now = ((Number) ((Function0) helper).invoke()).longValue();
            recordingSession = new RecordingSession((String) ((Function0) state).invoke(), str, now, now, CompletionStatus.RECORDING, EmptyList.INSTANCE);
            writeManifest(recordingSession);
        }
        return recordingSession;
    }

    /**
     * Returns true when the directory was already absent, so deleting twice still succeeds.
     */
    public boolean deleteSession(String sessionId) {
        sessionId.getClass();
        boolean deleted;
        synchronized (guard) {
            File sessionDir = new File(new File((File) this.root, "in-progress"), sessionId);
            deleted = !sessionDir.exists() || FilesKt.deleteRecursively(sessionDir);
        }
        return deleted;
    }

    /**
     * Takes only sessions in the pending state, folds their orphan WAV files into the manifest
     * (which may write), keeps those with some usable audio and sorts them.
     */
    public List<RecordingSession> getRecoverableSessions() {
        List sorted;
        synchronized (guard) {
            File[] listFiles = new File((File) this.root, "in-progress").listFiles();
            if (listFiles == null) {
                listFiles = new File[0];
            }
            ArrayList sessionDirs = new ArrayList<>();
            int length = listFiles.length;
            for (int i = 0; i < length; i++) {
                File entry = listFiles[i];
                if (entry.isDirectory()) {
                    sessionDirs.add(entry);
                }
            }
            ArrayList pending = new ArrayList<>();
            for (File dir : (ArrayList<File>) sessionDirs) {
                RecordingSession readManifest = readManifest(new File(dir, "manifest.properties"));
                RecordingSession recovered = null;
                if (readManifest != null && readManifest.state == CompletionStatus.OPTIMIZATION_PENDING) {
                    dir.getClass();
                    recovered = recoverOrphanChunks(readManifest, dir);
                }
                if (recovered != null) {
                    pending.add(recovered);
                }
            }
            ArrayList withAudio = new ArrayList<>();
            for (Object item : pending) {
                List chunks = ((RecordingSession) item).chunks;
                if (chunks.isEmpty()) {
                    continue;
                }
                for (SessionChunk sessionChunk : (List<SessionChunk>) chunks) {
                    // Example: a chunk of 44 bytes with m4a "a.m4a" of 1200 bytes qualifies; one
                    // of 44 bytes with no m4a name does not, and one of 45 bytes qualifies on its
                    // own.
                    if (sessionChunk.bytes <= 44L) {
                        String m4aFileName = sessionChunk.m4aFileName;
                        if (!(m4aFileName != null && !StringsKt.isBlank(m4aFileName) && sessionChunk.m4aBytes > 0L)) {
                            continue;
                        }
                    }
                    withAudio.add(item);
                    break;
                }
            }
            sorted = CollectionsKt.sortedWith(withAudio, new IndexedComparator(8));
        }
        return sorted;
    }

    /**
     * Scans every session directory, recovers orphan chunks for the states listed below and keeps
     * sessions that still have a WAV file or an m4a source on disk.
     */
    public List<RecordingSession> getStaleSessions() {
        List sorted;
        synchronized (guard) {
            File[] listFiles = new File((File) this.root, "in-progress").listFiles();
            Iterable directories;
            if (listFiles != null) {
                ArrayList found = new ArrayList<>();
                directories = found;
                for (File entry : listFiles) {
                    if (entry.isDirectory()) {
                        found.add(entry);
                    }
                }
            } else {
                directories = null;
            }
            Iterable sessionDirs = directories == null ? EmptyList.INSTANCE : directories;
            ArrayList stale = new ArrayList<>();
            for (File file : (Iterable<File>) sessionDirs) {
                RecordingSession readManifest = readManifest(new File(file, "manifest.properties"));
                RecordingSession recordingSession;
                resolved: {
                    if (readManifest != null) {
                        // Ordinals 0, 1, 3 and 4 go on to recovery, 2 and 5 are skipped, and any
                        // other ordinal throws.
                        int ordinal = readManifest.state.ordinal();
                        if (ordinal != 0 && ordinal != 1) {
                            if (ordinal == 2) {
                                recordingSession = null;
                                break resolved;
                            }
                            if (ordinal != 3 && ordinal != 4) {
                                if (ordinal != 5) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                recordingSession = null;
                                break resolved;
                            }
                        }
                        file.getClass();
                        recordingSession = recoverOrphanChunks(readManifest, file);
                        // A session is dropped only when it has neither a WAV file longer than 44
                        // bytes nor a non-empty m4a file.
                        if (getExistingChunkFiles(recordingSession).isEmpty() && getChunkSources(recordingSession).isEmpty()) {
                            recordingSession = null;
                        }
                    } else {
                        recordingSession = null;
                    }
                }
                if (recordingSession != null) {
                    stale.add(recordingSession);
                }
            }
            sorted = CollectionsKt.sortedWith(stale, new IndexedComparator(9));
        }
        return sorted;
    }

    /**
     * Zero-pads the index to at least four digits: 7 gives chunk_0007.wav, 12345 gives
     * chunk_12345.wav, and -1 gives chunk_00-1.wav.
     */
    public File getChunkFile(int i, String str) {
        str.getClass();
        String fileName = "chunk_" + StringsKt.padStart(String.valueOf(i), 4, '0') + ".wav";
        return new File(getSessionDir(str), fileName);
    }

    /**
     * The unchecked cast to T lets a checked exception escape without a throws clause; the
     * declared return type lets callers write throw before the call, and the method never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
