package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import androidx.emoji2.text.flatbuffer.MetadataList;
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

import ai.brironex.MainActivity;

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

import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;

import com.facebook.soloader.SoLoader;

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
 * The meaning of each field depends on which constructor built the instance. Every method casts
 * the fields to the types that constructor stored, so a method called on an instance built in
 * another mode fails with ClassCastException.
 */
public final class RecordingSessionManager implements ActionModeCallbackCompat, SystemIdInfoDao, LazyValue {
    public static RecordingSessionManager mainInstance;
    public Object root;
    public Object helper;
    public Object state;
    public Object guard;

    // The mode selects which set of collaborators this instance holds.
    public RecordingSessionManager(int mode, boolean flag) {
        int index = 0;
        switch (mode) {
            // Mode 4 holds three deques: helper for ready calls, state for running calls, and
            // guard.
            case 4:
                helper = new ArrayDeque<>();
                state = new ArrayDeque<>();
                guard = new ArrayDeque<>();
                return;
            case 8:
                root = new ArrayList<>();
                helper = new ArrayList<>();
                state = new ArrayList<>();
                guard = InitialValues.DEFAULT;
                return;
            case 11:
                root = new Object();
                // Mode 11 uses root as the lock for the record methods and helper as a Handler on
                // the main looper.
                helper = new Handler(Looper.getMainLooper(), new TimeoutHandlerCallback(this));
                return;
            case 12:
                {
                    // Mode 12 stores the Runtime, the reflected nativeLoad method or null, the
                    // full library path, and that path without archive entries.
                    root = Runtime.getRuntime();
                    Method method = (Method) (helper = NativeLoaderUtil.getNativeLoadRuntimeMethod());
                    String pathWithoutArchives = null;
                    String ldLibraryPath;
                    // The path is read only when the method exists, so with no method both paths
                    // stay null.
                    if (method != null) {
                        ldLibraryPath = NativeLoaderUtil.getClassLoaderLdLoadLibrary();
                    } else {
                        ldLibraryPath = null;
                    }
                    state = ldLibraryPath;
                    if (ldLibraryPath != null) {
                        String[] entries = ldLibraryPath.split(":");
                        ArrayList kept = new ArrayList<>(entries.length);
                        int length = entries.length;
                        for (; index < length; index++) {
                            String entry = entries[index];
                            // entries pointing inside archives contain '!'
                            if (!entry.contains("!")) {
                                kept.add(entry);
                            }
                        }
                        // For example, "/a:/b.apk!/lib:/c" keeps "/a:/c".
                        pathWithoutArchives = TextUtils.join(":", kept);
                    }
                    guard = pathWithoutArchives;
                    return;
                }
            case 16:
                root = new ArrayMapCompat(0);
                helper = new SparseArray<>();
                state = new LongSparseArrayCompat();
                guard = new ArrayMapCompat(0);
                return;
            default:
                // The default mode holds the dependency graph walked by dfs, with edges in helper.
                root = new ObjectPool(10);
                helper = new SimpleMap(0);
                state = new ArrayList<>();
                guard = new HashSet<>();
                return;
        }
    }

    public static RecordingSessionManager getInstance() {
        // Created on first call with mode 11.
        if (mainInstance == null) {
            mainInstance = new RecordingSessionManager(11, false);
        }
        return mainInstance;
    }

    /**
     * On any failure this returns the exception text instead of a digest, so the result is never
     * null.
     */
    public static String computeFileHash(String path) {
        try {
            File file = new File(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream stream = new FileInputStream(file)) {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = stream.read(buffer);
                    // read returns -1 at the end of the stream, and the digest is taken only then.
                    if (read <= 0) {
                        return String.format("%32x", new BigInteger(1, digest.digest()));
                    }
                    digest.update(buffer, 0, read);
                }
            }
        } catch (IOException | SecurityException | NoSuchAlgorithmException e) {
            return e.toString();
        }
    }

    /**
     * Returns null when the file is missing or when any required value fails to parse. Callers
     * treat null as no session.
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
            // getClass() serves as a null check. A missing startedAt throws NullPointerException
            // here, and the catch below turns that into null.
            startedAtText.getClass();
            long startedAt = Long.parseLong(startedAtText);
            String updatedAtText = properties.getProperty("updatedAt");
            updatedAtText.getClass();
            long updatedAt = Long.parseLong(updatedAtText);
            String stateText = properties.getProperty("state");
            stateText.getClass();
            // valueOf throws for an unknown state name, which also makes the whole manifest
            // unreadable.
            CompletionStatus status = CompletionStatus.valueOf(stateText);
            String chunkCountText = properties.getProperty("chunkCount", "0");
            chunkCountText.getClass();
            // Indices 0 to chunkCount - 1 are read. For example, chunkCount 3 reads chunk.0,
            // chunk.1 and chunk.2.
            IntRange intRange = RangesKt.until(0, Integer.parseInt(chunkCountText));
            ArrayList chunks = new ArrayList<>();
            Iterator it = intRange.iterator();
            while (it.hasNext()) {
                String prefix = "chunk." + ((IntIterator) it).nextInt();
                SessionChunk sessionChunk = null;
                String fileName = properties.getProperty(prefix + ".fileName");
                // A chunk without a fileName is skipped instead of failing the manifest, so the
                // result can hold fewer chunks than chunkCount.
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
                    // Retry defaults to true when the key is absent.
                    boolean retryAllowed = Boolean.parseBoolean(properties.getProperty(prefix + ".m4aRetryAllowed", "true"));
                    sessionChunk = new SessionChunk(fileName, chunkStartedAt, chunkEndedAt, bytes, m4aFileName, m4aBytes, attemptCount, retryAllowed);
                }
                if (sessionChunk != null) {
                    chunks.add(sessionChunk);
                }
            }
            // A missing sessionId fails here and yields null, like any other parse error.
            return new RecordingSession(Objects.requireNonNull(sessionId), title, startedAt, updatedAt, status, chunks);
        } catch (Throwable e) {
            return null;
        }
    }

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
            // A chunk file must be longer than 44 bytes to count. The same threshold applies to
            // orphans and to recoverable sessions.
            if (chunkFile.exists() && chunkFile.length() > 44L) {
                existing.add(item);
            }
        }
        return existing;
    }

    public File getSessionDir(String str) {
        str.getClass();
        return new File(new File((File) this.root, "in-progress"), str);
    }

    public ArrayList getChunkSources(RecordingSession recordingSession) {
        File sessionDir = getSessionDir(recordingSession.sessionId);
        Iterable chunks = recordingSession.chunks;
        ArrayList sources = new ArrayList<>();
        for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
            String m4aFileName = chunk.m4aFileName;
            ChunkSource source = null;
            // Only chunks with an existing, non-empty m4a file yield a source, and the others are
            // dropped silently.
            if (m4aFileName != null) {
                File m4aFile = new File(sessionDir, m4aFileName);
                if (m4aFile.exists()) {
                    long length = m4aFile.length();
                    if (length > 0L) {
                        long elapsed = chunk.endedAt - chunk.startedAt;
                        // Duration is clamped at zero. For example, start 1000 and end 900 gives
                        // 0, and recovered orphans also give 0.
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

    public boolean isOwnedBy(BarCallback callback) {
        CallbackRecord record = (CallbackRecord) state;
        // Compares by identity with the referent. Once the referent is cleared, get() returns null
        // and no callback matches.
        return record != null && callback != null && record.callback.get() == callback;
    }

    public int length() {
        return ((SpanBuilder) state).text.length();
    }

    /**
     * Without a reflected nativeLoad method, the library goes through System.load and flags are
     * ignored.
     */
    public void loadLibrary(int flags, String libraryPath) {
        try {
            if ((Method) helper == null) {
                System.load(libraryPath);
                return;
            }
            // Flag bit 4 selects the full library path captured at construction. Otherwise the
            // path with archive entries removed is used.
            String ldPath = (String) ((flags & 4) == 4 ? state : guard);
            String errorMessage = null;
            String loadError;
            loaded: {
                try {
                    try {
                        Runtime runtime;
                        runtime = (Runtime) this.root;
                        Throwable failure;
                        failed: {
                            // Holding the Runtime monitor serializes these loads with one another.
                            synchronized (runtime) {
                                loadError = (String) ((Method) helper)
                                        .invoke((Runtime) this.root, libraryPath, SoLoader.class.getClassLoader(), ldPath);
                                try {
                                    // A null result from nativeLoad means success and skips the
                                    // error handling.
                                    if (loadError == null) {
                                        break loaded;
                                    }
                                    errorMessage = "nativeLoad() returned error for " + libraryPath + ": " + loadError;
                                } catch (Throwable e) {
                                    failure = e;
                                    errorMessage = loadError;
                                    break failed;
                                }
                                throw new SoLoadError(libraryPath, errorMessage);
                            }
                        }
                        throw failure;
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        errorMessage = "nativeLoad() error during invocation for " + libraryPath + ": " + errorMessage;
                        throw new RuntimeException(errorMessage);
                    }
                } catch (Throwable e) {
                    // The file hash and search path are logged only when a message was built,
                    // before the failure is rethrown.
                    if (errorMessage != null) {
                        Log.e("SoFileLoaderImpl",
                                StringHelper.builderOf("Error when loading library: ", errorMessage, ", library hash is ")
                                .append(computeFileHash(libraryPath))
                                .append(", LD_LIBRARY_PATH is ").append(ldPath).toString());
                    }
                    throw e;
                }
            }
            if (loadError != null) {
                Log.e("SoFileLoaderImpl",
                        StringHelper.builderOf("Error when loading library: ", loadError, ", library hash is ")
                        .append(computeFileHash(libraryPath))
                        .append(", LD_LIBRARY_PATH is ").append(ldPath).toString());
            }
        } catch (Throwable thrown) {
            // Rethrown as-is, so callers see SoLoadError or the original throwable rather than a
            // wrapper.
            throw sneakyThrow(thrown);
        }
    }

    public RecordingSession attachM4aFile(String sessionId, String chunkFileName, File m4aFile) {
        sessionId.getClass();
        chunkFileName.getClass();
        RecordingSession updated;
        // Every manifest read-modify-write in this instance holds guard, so two updates to the
        // same session do not interleave.
        synchronized (guard) {
            RecordingSession current = readManifest(new File(getSessionDir(sessionId), "manifest.properties"));
            // When no manifest exists, nothing is written and null is returned.
            if (current == null) {
                updated = null;
            } else {
                long now = ((Number) ((Function0) helper).invoke()).longValue();
                Iterable chunks = current.chunks;
                ArrayList updatedChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
                for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
                    if (Intrinsics.areEqual(chunk.fileName, chunkFileName)) {
                        // Only the chunk whose fileName matches is replaced. Its m4a size is read
                        // from disk at this moment.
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

    public void markOptimizationPending(RecordingSession recordingSession) {
        recordingSession.getClass();
        synchronized (guard) {
            RecordingSession current = readManifest(new File(getSessionDir(recordingSession.sessionId), "manifest.properties"));
            if (current == null) {
                // With no manifest on disk, the caller's session is used and written as a new
                // manifest.
                current = recordingSession;
            }
            long now = ((Number) ((Function0) helper).invoke()).longValue();
            CompletionStatus pending = CompletionStatus.OPTIMIZATION_PENDING;
            Iterable chunks = current.chunks;
            ArrayList resetChunks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
            for (SessionChunk chunk : (Iterable<SessionChunk>) chunks) {
                // Each chunk is copied with null, 0, 0 and true passed for its m4a name, m4a size,
                // attempt count and retry flag.
                resetChunks.add(SessionChunk.copy(chunk, null, 0L, 0, true, 63));
            }
            writeManifest(RecordingSession.copy(current, now, pending, resetChunks, 7));
        }
    }

    public void cancel(BarCallback callback) {
        synchronized (root) {
            if (isOwnedBy(callback)) {
                CallbackRecord record = (CallbackRecord) state;
                // Pausing removes the pending timeout. clearDirtyAndReschedule undoes this.
                if (!record.paused) {
                    record.paused = true;
                    ((Handler) helper).removeCallbacksAndMessages(record);
                }
            }
        }
    }

    /**
     * Moves ready calls from helper to running calls in state while fewer than 64 are running and
     * the call's host has fewer than 5. The calls are then started outside the lock.
     */
    public void promoteAndExecute() {
        byte[] emptyBytes = HttpUtil.EMPTY_BYTES;
        ArrayList executable = new ArrayList<>();
        synchronized (this) {
            Iterator iterator = ((ArrayDeque) helper).iterator();
            iterator.getClass();
            while (iterator.hasNext()) {
                PendingCall call = (PendingCall) iterator.next();
                // Once 64 calls are running, promotion stops for every remaining call, even calls
                // for idle hosts.
                if (((ArrayDeque) state).size() >= 64) {
                    break;
                }
                // A call whose host already has 5 running stays queued while later calls are still
                // checked, so calls to other hosts can overtake it.
                if (call.hostCallCount.get() < 5) {
                    iterator.remove();
                    // The host count rises while the lock is still held, so the next call for the
                    // same host in this loop sees the new count.
                    call.hostCallCount.incrementAndGet();
                    executable.add(call);
                    ((ArrayDeque) state).add(call);
                }
            }
            synchronized (this) {
                ((ArrayDeque) state).size();
                ((ArrayDeque) guard).size();
            }
        }
        int size = executable.size();
        for (int i = 0; i < size; i++) {
            PendingCall call = (PendingCall) executable.get(i);
            ThreadPoolExecutor executor;
            synchronized (this) {
                if ((ThreadPoolExecutor) this.root == null) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
                    String threadName = HttpUtil.clientName + " Dispatcher";
                    NamedThreadFactory threadFactory = new NamedThreadFactory(threadName, false);
                    // Created on first use with no core threads, no upper bound and a
                    // SynchronousQueue. Each execute hands the call to an idle thread or starts a
                    // new one, and idle threads exit after 60 seconds.
                    this.root = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
                }
                executor = (ThreadPoolExecutor) this.root;
                executor.getClass();
            }
            call.getClass();
            HttpCall httpCall = call.call;
            RecordingSessionManager dispatcher = httpCall.client.dispatcher;
            byte[] noBytes = HttpUtil.EMPTY_BYTES;
            try {
                try {
                    // On success, finishing is left to the call itself. finishedCall is reached
                    // here only on rejection or a thrown error.
                    executor.execute(call);
                    continue;
                } catch (RejectedExecutionException e) {
                    InterruptedIOException rejected = new InterruptedIOException("executor rejected");
                    rejected.initCause(e);
                    // A rejected call fails through its callback and is then finished below, which
                    // frees its running slot and its host count.
                    httpCall.noMoreExchanges(rejected);
                    call.callback.onFailure(httpCall, rejected);
                }
            } catch (Throwable e) {
                // Finishing even on an unexpected error keeps the running deque and host count
                // from holding the slot forever.
                httpCall.client.dispatcher.finishedCall(call);
                throw e;
            }
            httpCall.client.dispatcher.finishedCall(call);
        }
    }

    public RecordingSession getManifestInProgress(String str) {
        str.getClass();
        RecordingSession recordingSession;
        synchronized (guard) {
            File sessionDir = new File(new File((File) this.root, "in-progress"), str);
            recordingSession = readManifest(new File(sessionDir, "manifest.properties"));
        }
        return recordingSession;
    }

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
                        // The attempt count rises by one, the m4a name and size are passed as null
                        // and 0, and retryAllowed comes from the caller.
                        chunk = SessionChunk.copy(chunk, null, 0L, chunk.m4aAttemptCount + 1, retryAllowed, 63);
                    }
                    updatedChunks.add(chunk);
                }
                writeManifest(RecordingSession.copy(session, now, null, updatedChunks, 23));
            }
        }
    }

    /**
     * Adds every .wav file in the directory that the manifest does not list and that is longer
     * than 44 bytes, then rewrites the manifest. This method takes no lock; both callers shown
     * hold guard.
     */
    public RecordingSession recoverOrphanChunks(RecordingSession recordingSession, File file) {
        List chunks = recordingSession.chunks;
        ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        Iterator it = chunks.iterator();
        while (it.hasNext()) {
            names.add(((SessionChunk) it.next()).fileName);
        }
        Set knownNames = CollectionsKt.toSet(names);
        File[] listFiles = file.listFiles();
        int i = 0;
        // listFiles returns null for a missing directory or an I/O error, and that is treated as
        // no files.
        if (listFiles == null) {
            listFiles = new File[0];
        }
        ArrayList wavFiles = new ArrayList<>();
        int length = listFiles.length;
        for (; i < length; i++) {
            File candidate = listFiles[i];
            // The extension match ignores case, so "chunk_0001.WAV" is picked up too.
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
        // When nothing is found, the same instance is returned and nothing is written.
        if (sorted.isEmpty()) {
            return recordingSession;
        }
        ArrayList recovered = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (File orphan : (List<File>) sorted) {
            // The modification time is used for both start and end, so recovered chunks have zero
            // duration.
            recovered.add(new SessionChunk(Objects.requireNonNull(orphan.getName()), orphan.lastModified(), orphan.lastModified(),
                    orphan.length(), null, 0L, 0, true));
        }
        // Recovered chunks are placed before the known chunks.
        List merged = CollectionsKt.plus(recovered, chunks);
        RecordingSession updated = RecordingSession.copy(recordingSession, ((Number) ((Function0) helper).invoke()).longValue(), null, merged, 23);
        writeManifest(updated);
        return updated;
    }

    public void resetPendingChunks(String str) {
        str.getClass();
        synchronized (guard) {
            RecordingSession session = readManifest(new File(getSessionDir(str), "manifest.properties"));
            // Only sessions already in OPTIMIZATION_PENDING are reset. Any other state, or a
            // missing manifest, leaves the file untouched.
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

    public void clearDirtyAndReschedule(BarCallback callback) {
        synchronized (root) {
            if (isOwnedBy(callback)) {
                CallbackRecord record = (CallbackRecord) state;
                if (record.paused) {
                    record.paused = false;
                    // The timeout restarts with the full duration, not the time that was left.
                    scheduleDelayed(record);
                }
            }
        }
    }

    public void writeManifest(RecordingSession recordingSession) {
        try {
            String sessionId = recordingSession.sessionId;
            File sessionDir = getSessionDir(sessionId);
            sessionDir.mkdirs();
            File manifestFile = new File(sessionDir, "manifest.properties");
            Properties properties = new Properties();
            properties.setProperty("sessionId", sessionId);
            // Properties rejects null values, so a session with a null title throws here.
            properties.setProperty("title", recordingSession.title);
            properties.setProperty("startedAt", String.valueOf(recordingSession.startedAt));
            properties.setProperty("updatedAt", String.valueOf(recordingSession.updatedAt));
            properties.setProperty("state", recordingSession.state.name());
            List chunks = recordingSession.chunks;
            // chunkCount bounds the keys that readManifest looks up, and chunk keys are numbered
            // from 0 in list order.
            properties.setProperty("chunkCount", String.valueOf(chunks.size()));
            Iterator iterator = chunks.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                int next = i + 1;
                // i goes negative only after Integer.MAX_VALUE chunks, and this check stops the
                // keys from wrapping around.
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
                // A null m4a name is left out rather than written, so readManifest reads it back
                // as null.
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
                // The descriptor is synced before the rename, so the manifest name is not given
                // contents that are still only in buffers.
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
                // An empty or vanished pending file is not committed. committed stays null, and
                // the old manifest is left in place.
                if (pendingFile.exists() && pendingFile.length() > 0L) {
                    if (!Intrinsics.areEqual(pendingFile.getParentFile(), manifestFile.getParentFile())) {
                        throw new IllegalArgumentException("Temporary and destination files must be in the same directory");
                    }
                    // renameTo returns false rather than throwing, so a failed rename becomes the
                    // IllegalStateException below.
                    if (pendingFile.renameTo(manifestFile)) {
                        committed = manifestFile;
                    }
                }
                if (committed == null) {
                    String message = "Failed to atomically commit recording manifest: " + manifestFile.getAbsolutePath();
                    throw new IllegalStateException(message.toString());
                }
            } catch (Throwable e) {
                // Any failure from close onward deletes the pending file and leaves the previous
                // manifest untouched.
                pendingFile.delete();
                throw e;
            }
            pendingFile.delete();
        } catch (Throwable thrown) {
            // Checked failures such as IOException are rethrown with their own type, even though
            // this method declares none.
            throw sneakyThrow(thrown);
        }
    }

    public void scheduleDelayed(CallbackRecord record) {
        Handler handler = (Handler) helper;
        int duration = record.duration;
        // -2 never times out; -1 and 0 select the short and long defaults
        if (duration == -2) {
            return;
        }
        // Any other non-positive value (0, or anything below -2) gets 2750 ms. Positive values are
        // used as milliseconds.
        if (duration <= 0) {
            if (duration == -1) {
                duration = 1500;
            } else {
                duration = 2750;
            }
        }
        // Earlier timeouts for this record are removed first, so only one is pending.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration);
    }

    public void setSpansForNode(Node node, int start) {
        Class nodeClass = node.getClass();
        RenderConfig config = (RenderConfig) this.root;
        // Factories are looked up by the node's exact class, so subclasses need their own entry.
        SpanFactory factory = (SpanFactory) ((Map) config.spansFactory.factories).get(nodeClass);
        if (factory != null) {
            Object spans = factory.create(config, (RenderProps) helper);
            SpanBuilder builder = (SpanBuilder) state;
            StringBuilder text = builder.text;
            int length = text.length();
            int end = text.length();
            // length and end are both the current text length, so this reduces to 0 <= start <
            // length, and a node that added no text gets no spans. For example, start 5 with
            // length 12 spans 5 to 12.
            if (length > start && start >= 0 && length <= end) {
                SpanBuilder.setSpans(builder, spans, start, length);
            }
        }
    }

    public void showNextRecord() {
        // The queued record in guard becomes the current record in state. If its callback has been
        // cleared, the current slot is emptied again and nothing is sent.
        CallbackRecord next = (CallbackRecord) guard;
        if (next != null) {
            state = next;
            guard = null;
            BarCallback callback = (BarCallback) next.callback.get();
            if (callback != null) {
                Handler handler = TransientBar.handler;
                handler.sendMessage(handler.obtainMessage(0, callback.owner));
                return;
            }
            state = null;
        }
    }

    public void startTracking(WorkToken token) {
        token.getClass();
        // The runnable fires after 5400000 ms, which is 90 minutes, unless stopTracking removes it
        // first.
        TaggedRunnable runnable = new TaggedRunnable(this, 12, token);
        synchronized (state) {
            // A second start for the same token replaces the map entry, and the map is accessed
            // under the state lock.
            Runnable previous = (Runnable) ((LinkedHashMap) guard).put(token, runnable);
        }
        ((Handler) ((HandlerScheduler) this.root).handler).postDelayed(runnable, 5400000L);
    }

    public RecordingSession updateState(RecordingSession recordingSession, CompletionStatus completionStatus) {
        RecordingSession updated;
        synchronized (guard) {
            // The manifest on disk is preferred over the argument when it exists, so chunks
            // recorded in the meantime are kept.
            RecordingSession current = readManifest(new File(getSessionDir(recordingSession.sessionId), "manifest.properties"));
            updated = RecordingSession.copy(current == null ? recordingSession : current,
                    ((Number) ((Function0) helper).invoke()).longValue(), completionStatus, null, 39);
            writeManifest(updated);
        }
        return updated;
    }

    public void visit(Node node) {
        // The lookup uses the exact class. Without a visitor, the children are walked instead.
        NodeVisitor visitor = (NodeVisitor) ((Map) guard).get(node.getClass());
        if (visitor != null) {
            visitor.visit(this, node);
            return;
        }
        visitChildren(node);
    }

    public void visitChildren(Node parent) {
        Node next;
        for (Node child = (Node) parent.firstChild; child != null; child = next) {
            // next is read before accept, so a visitor may detach or move the current child
            // without ending the walk.
            next = (Node) child.next;
            child.accept(this);
        }
    }

    @Override
    public ArrayList getWorkSpecIds() {
        BoundQuery query = BoundQuery.acquire(0, "SELECT DISTINCT work_spec_id FROM SystemIdInfo");
        Database db = (WorkDatabase_Impl) this.root;
        db.assertNotSuspendingTransaction();
        Cursor cursor = DbQueries.query(db, query);
        ArrayList ids;
        try {
            ids = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            cursor.close();
            query.release();
        }
        return ids;
    }

    @Override
    public void insertSystemIdInfo(SystemIdInfo info) {
        Database db = (WorkDatabase_Impl) this.root;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((InsertAdapter) helper).insert(info);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public SystemIdInfo d(int generation, String workSpecId) {
        BoundQuery query = BoundQuery.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?");
        query.bindString(1, workSpecId);
        query.bindLong(2, generation);
        Database db = (WorkDatabase_Impl) this.root;
        db.assertNotSuspendingTransaction();
        Cursor cursor = DbQueries.query(db, query);
        SystemIdInfo info;
        try {
            int workSpecIdColumn = CommonUtils.getColumnIndexOrThrow(cursor, "work_spec_id");
            int generationColumn = CommonUtils.getColumnIndexOrThrow(cursor, "generation");
            int systemIdColumn = CommonUtils.getColumnIndexOrThrow(cursor, "system_id");
            // Only the first matching row is read, and no row gives null.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(workSpecIdColumn);
                int storedGeneration = cursor.getInt(generationColumn);
                int systemId = cursor.getInt(systemIdColumn);
                info = new SystemIdInfo(id, storedGeneration, systemId);
            } else {
                info = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return info;
    }

    @Override
    public boolean onActionItemClicked(SupportActionMode mode, MenuItem item) {
        return ((ActionMode.Callback) root).onActionItemClicked(getActionModeWrapper(mode), new MenuItemWrapper((Context) helper, (CompatMenuItem) item));
    }

    @Override
    public void onDestroyActionMode(SupportActionMode mode) {
        ((ActionMode.Callback) root).onDestroyActionMode(getActionModeWrapper(mode));
    }

    @Override
    public Object getValue() {
        ViewModelBase model = (ViewModelBase) guard;
        // Created on first call from the owners' store and default extras, then cached in guard.
        if (model == null) {
            VmFactory factory = MainActivity.getViewModelFactory();
            VmStore viewModelStore = ((OwnerProvider) helper).owner.getViewModelStore();
            model = new VmProvider(viewModelStore, factory, ((OwnerProvider) state).owner.getDefaultViewModelCreationExtras())
                    .get(InteropUtils.javaClassOf((KClass) root));
            guard = model;
        }
        return model;
    }

    @Override
    public void h(int generation, String workSpecId) {
        Database db = (WorkDatabase_Impl) this.root;
        db.assertNotSuspendingTransaction();
        SharedStatement shared = (SystemIdDeleteStatement) state;
        // Uses the statement in state and binds both work spec id and generation.
        // removeSystemIdInfo uses the statement in guard and binds only the id.
        SqlStatement statement = shared.acquire();
        statement.bindString(1, workSpecId);
        statement.bindLong(2, generation);
        try {
            db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            // The shared statement is released even if the transaction throws, so it can be
            // acquired again.
            shared.release(statement);
        }
    }

    @Override
    public void removeSystemIdInfo(String workSpecId) {
        Database db = (WorkDatabase_Impl) this.root;
        db.assertNotSuspendingTransaction();
        SharedStatement shared = (SystemIdDeleteStatement) guard;
        SqlStatement statement = shared.acquire();
        statement.bindString(1, workSpecId);
        try {
            db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            shared.release(statement);
        }
    }

    public void blockEnd(Node node) {
        // Only a block with a following sibling gets the separator. ensureNewLine ends the current
        // line, and the extra '\n' leaves a blank line.
        if ((Node) node.next != null) {
            ensureNewLine();
            ((SpanBuilder) state).append('\n');
        }
    }

    public void stopTracking(WorkToken token) {
        token.getClass();
        Runnable runnable;
        synchronized (state) {
            runnable = (Runnable) ((LinkedHashMap) guard).remove(token);
        }
        // Only a runnable still in the map is removed from the handler.
        if (runnable != null) {
            ((Handler) ((HandlerScheduler) this.root).handler).removeCallbacks(runnable);
        }
    }

    @Override
    public boolean onCreateActionMode(SupportActionMode mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.root;
        ActionModeWrapper wrapper = getActionModeWrapper(mode);
        SimpleMap menus = (SimpleMap) guard;
        // Menus are cached by the framework menu, so create and prepare hand the same wrapper to
        // the callback.
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) helper, (CompatMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu);
    }

    public boolean postWithCode(CallbackRecord record, int event) {
        BarCallback callback = (BarCallback) record.callback.get();
        if (callback != null) {
            ((Handler) helper).removeCallbacksAndMessages(record);
            Handler handler = TransientBar.handler;
            handler.sendMessage(handler.obtainMessage(1, event, 0, callback.owner));
            return true;
        }
        return false;
    }

    public void closeOutputs() {
        // Must run on the main thread, and the check is repeated after the request is read.
        CommonUtils.checkMainThread();
        PendingRequest request = (PendingRequest) helper;
        request.getClass();
        CommonUtils.checkMainThread();
        OutputSet outputs = (OutputSet) request.outputs;
        Objects.requireNonNull(outputs);
        OutputListener primaryListener = (OutputListener) request.primaryListener;
        Objects.requireNonNull(primaryListener);
        OutputListener secondaryListener = (OutputListener) request.secondaryListener;
        DeferredOutput mainOutput = outputs.mainOutput;
        Objects.requireNonNull(mainOutput);
        mainOutput.close();
        DeferredOutput currentMain = outputs.mainOutput;
        Objects.requireNonNull(currentMain);
        // Each listener runs on the main thread once its output's termination future completes.
        InteropUtils.futureOf(currentMain.terminationFuture).addListener(new OutputListenerTask(primaryListener, 0), ExecutorUtil.mainThreadExecutor());
        DeferredOutput extraOutput = outputs.extraOutput;
        if (extraOutput != null) {
            extraOutput.close();
            InteropUtils.futureOf(outputs.extraOutput.terminationFuture).addListener(new OutputListenerTask(null, 1), ExecutorUtil.mainThreadExecutor());
        }
        // The secondary output is closed only when there is more than one surface.
        if (outputs.surfaces.size() > 1) {
            DeferredOutput secondaryOutput = outputs.secondaryOutput;
            if (secondaryOutput != null) {
                secondaryOutput.close();
                InteropUtils.futureOf(outputs.secondaryOutput.terminationFuture).addListener(new OutputListenerTask(secondaryListener, 2), ExecutorUtil.mainThreadExecutor());
            }
        }
        ((CaptureCallback) state).getClass();
    }

    public RecordingSession createSession(String str) {
        RecordingSession recordingSession;
        synchronized (guard) {
            long now = ((Number) ((Function0) helper).invoke()).longValue();
            // The id comes from the supplier in state. startedAt and updatedAt share one
            // timestamp, and the chunk list starts empty.
            recordingSession = new RecordingSession((String) ((Function0) state).invoke(), str, now, now, CompletionStatus.RECORDING, EmptyList.INSTANCE);
            writeManifest(recordingSession);
        }
        return recordingSession;
    }

    public boolean deleteSession(String sessionId) {
        sessionId.getClass();
        boolean deleted;
        synchronized (guard) {
            File sessionDir = new File(new File((File) this.root, "in-progress"), sessionId);
            // A directory that is already missing counts as deleted. false means recursive
            // deletion failed partway.
            deleted = !sessionDir.exists() || FilesKt.deleteRecursively(sessionDir);
        }
        return deleted;
    }

    @Override
    public boolean onPrepareActionMode(SupportActionMode mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.root;
        ActionModeWrapper wrapper = getActionModeWrapper(mode);
        SimpleMap menus = (SimpleMap) guard;
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) helper, (CompatMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu);
    }

    // Depth-first walk that appends each node after its dependencies.
    public void dfs(Object node, ArrayList result, HashSet visiting) {
        // Nodes already emitted are skipped, so shared dependencies appear once. For example,
        // edges a→[b, c] and b→[c] yield [c, b, a].
        if (result.contains(node)) {
            return;
        }
        // Reaching a node that is still on the current path means there is a cycle, which throws
        // below.
        if (!visiting.contains(node)) {
            visiting.add(node);
            ArrayList edges = (ArrayList) ((SimpleMap) helper).get(node);
            if (edges != null) {
                int size = edges.size();
                for (int i = 0; i < size; i++) {
                    dfs(edges.get(i), result, visiting);
                }
            }
            visiting.remove(node);
            result.add(node);
            return;
        }
        ErrorHelper.throwRuntime("This graph contains cyclic dependencies");
    }

    public void ensureNewLine() {
        SpanBuilder builder = (SpanBuilder) state;
        StringBuilder text = builder.text;
        // Empty text gets no newline, so the first block does not start with a blank line.
        if (text.length() > 0 && '\n' != text.charAt(text.length() - 1)) {
            builder.append('\n');
        }
    }

    public void execute(Runnable runnable) {
        ((SerialExecutor) root).execute(runnable);
    }

    /**
     * Lists OPTIMIZATION_PENDING sessions that still have audio, after orphan recovery, which may
     * rewrite their manifests.
     */
    public List getRecoverableSessions() {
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
                    // A chunk counts when its file has more than 44 bytes, or when it has a
                    // nonblank m4a name with a positive size. One such chunk keeps the session.
                    // For example, a session whose only chunk has 44 bytes and no m4a is dropped.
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

    public List getStaleSessions() {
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
                        // Ordinals 0, 1, 3 and 4 are checked for leftover audio. Ordinals 2 and 5
                        // are skipped, and any other ordinal throws.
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
                        // A session is kept only if a chunk file over 44 bytes, or a non-empty m4a
                        // file, is still on disk.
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

    public void finished(ArrayDeque calls, Object call) {
        synchronized (this) {
            // A call missing from the deque means finish ran twice, or ran for a call that was
            // never promoted. It fails loudly instead of miscounting.
            if (!calls.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        // Promotion runs after every finish, so the freed slot is filled at once.
        promoteAndExecute();
    }

    public void finishedCall(PendingCall call) {
        // The host count drops before removal, so the promotion triggered by finished can already
        // pick a waiting call for the same host.
        call.hostCallCount.decrementAndGet();
        finished((ArrayDeque) state, call);
    }

    public ActionModeWrapper getActionModeWrapper(SupportActionMode mode) {
        ArrayList wrappers = (ArrayList) state;
        int size = wrappers.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(i);
            // Wrappers are matched by the identity of the wrapped mode. A new mode gets a new
            // wrapper appended to the list.
            if (wrapper != null && wrapper.wrappedMode == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) helper, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    public File getChunkFile(int i, String str) {
        str.getClass();
        // The index is padded to four characters, and indices above 9999 give longer names.
        String fileName = "chunk_" + StringsKt.padStart(String.valueOf(i), 4, '0') + ".wav";
        return new File(getSessionDir(str), fileName);
    }

    /**
     * All four arguments are required, and getClass() throws NullPointerException for a null one.
     */
    public RecordingSessionManager(Coordinator coordinator, Operation operation, ValueSource valueSource, QueryHook queryHook) {
        coordinator.getClass();
        operation.getClass();
        valueSource.getClass();
        queryHook.getClass();
        this.root = coordinator;
        helper = operation;
        state = valueSource;
        guard = queryHook;
    }

    public RecordingSessionManager(Typeface typeface, MetadataList metadataList) {
        guard = typeface;
        this.root = metadataList;
        state = new EmojiNode(1024);
        int listOffset = metadataList.fieldOffset(6);
        int count;
        // A field offset of 0 means the field is absent, which gives zero items.
        if (listOffset != 0) {
            // The int at vectorPos is an offset relative to that position, and the first int of
            // the vector is its element count. For example, 12 stored at 100 puts the vector at
            // 112.
            int vectorPos = listOffset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(vectorPos) + vectorPos;
            count = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            count = 0;
        }
        // Each item gets two chars because Character.toChars writes one or two UTF-16 units. Item
        // i's id starts at index i * 2.
        helper = new char[count * 2];
        int itemsOffset = metadataList.fieldOffset(6);
        int itemCount;
        if (itemsOffset != 0) {
            int vectorPos = itemsOffset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(vectorPos) + vectorPos;
            itemCount = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        for (int i = 0; i < itemCount; i++) {
            EmojiMetadata metadata = new EmojiMetadata(this, i);
            MetadataItem idItem = metadata.getMetadataItem();
            int idOffset = idItem.fieldOffset(4);
            Character.toChars(idOffset != 0 ? ((ByteBuffer) idItem.buffer).getInt(idOffset + idItem.position) : 0, (char[]) helper, i * 2);
            MetadataItem lengthItem = metadata.getMetadataItem();
            int codepointsOffset = lengthItem.fieldOffset(16);
            int codepointsLength;
            if (codepointsOffset != 0) {
                int vectorPos = codepointsOffset + lengthItem.position;
                int vectorStart = ((ByteBuffer) lengthItem.buffer).getInt(vectorPos) + vectorPos;
                codepointsLength = ((ByteBuffer) lengthItem.buffer).getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // Each item must list at least one codepoint, or construction fails.
            Checks.checkArgument("invalid metadata codepoint length", codepointsLength > 0);
            EmojiNode rootNode = (EmojiNode) state;
            MetadataItem rangeItem = metadata.getMetadataItem();
            int rangeOffset = rangeItem.fieldOffset(16);
            int rangeLength;
            if (rangeOffset != 0) {
                int vectorPos = rangeOffset + rangeItem.position;
                int vectorStart = ((ByteBuffer) rangeItem.buffer).getInt(vectorPos) + vectorPos;
                rangeLength = ((ByteBuffer) rangeItem.buffer).getInt(vectorStart);
            } else {
                rangeLength = 0;
            }
            // Each item is put under the root node with indices 0 to rangeLength - 1.
            rootNode.put(metadata, 0, rangeLength - 1);
        }
    }

    public RecordingSessionManager() {}

    /**
     * The unchecked cast lets a checked throwable pass without being declared. The return type
     * lets callers write throw sneakyThrow(e) to end control flow.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
