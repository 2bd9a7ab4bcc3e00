/*
 * Reads JSON sidecar files that describe a cached document preview or a note attachment, and
 * checks the names, hashes and sizes they record against the files on disk. Every read is wrapped
 * so that a parse error, missing key or failed check returns null rather than throwing. The class
 * also builds, once at load, a pool of 32 mutex locks and fixed sets of document extensions and
 * voice memo error codes. syncWordPreview runs a NoteSnapshotResolver for a note through
 * CoroutineLauncher.withContext.
 */
package unnamed;
import kotlin.text.Regex;
import kotlinx.coroutines.Dispatchers;
import kotlin.Result.Failure;
import kotlin.collections.ArraysKt;

import java.io.File;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class WordPreviewFiles {
    /**
     * Accepts the fixed prefix, exactly 36 characters drawn from hex digits and hyphens, then
     * ".pdf".
     */
    public static final Regex previewNamePattern = new Regex("word-preview-[0-9a-f-]{36}\\.pdf");
    public static final LockHandle[] pool;
    public static final Set documentExtensions;
    public static final Set voiceMemoErrorCodes;
    public final File file;

    static {
        // The 32 locks are created at class load, and the array is shared by every user of pool.
        LockHandle[] lockHandleArr = new LockHandle[32];
        for (int i = 0; i < 32; i++) {
            lockHandleArr[i] = new MutexLock();
        }
        pool = lockHandleArr;
        documentExtensions = ArraysKt.toSet(new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx"});
        voiceMemoErrorCodes = ArraysKt.toSet(new String[]{"account_changed", "desktop_access_denied", "remote_access_disabled", "desktop_changed", "desktop_unbound", "no_original", "permission_denied"});
    }

    public WordPreviewFiles(File file) {
        this.file = file;
    }

    public static Object syncWordPreview(WordPreviewFiles wordPreviewFiles, NoteKey noteKey, String str, Continuation3 continuation3) {
        // The resolver runs in the default context; the return value is whatever withContext
        // yields, including its suspension marker.
        return CoroutineLauncher.withContext(Dispatchers.getDefault(), new NoteSnapshotResolver(wordPreviewFiles, noteKey, str, null, new Slot(1, null, 0), new Slot(1, null, 1), new ResultSlot(2, null, 0), null), continuation3);
    }

    public static final Set getErrorCodes() {
        return voiceMemoErrorCodes;
    }

    /**
     * Loads word-preview.json from the directory of the presentation file. A missing "name"
     * defaults to "word-preview.pdf", and any other name must match previewNamePattern or the
     * result is null.
     */
    public static final WordPreview readWordPreview(WordPreviewFiles wordPreviewFiles, PresentationSource presentationSource) {
        Object failure;
        File file = presentationSource.file;
        try {
            JSONObject jSONObject = new JSONObject(FileUtils.readText(new File(file.getParentFile(), "word-preview.json"), TextCharsets.DEFAULT));
            String string = jSONObject.optString("name", "word-preview.pdf");
            if (!ObjectUtils.equal(string, "word-preview.pdf")) {
                Regex pattern2 = previewNamePattern;
                string.getClass();
                if (!pattern2.matches(string)) {
                    return null;
                }
            }
            File file2 = new File(file.getParentFile(), string);
            // A preview whose recorded originalSha256 differs from the source's hash is treated as
            // stale and ignored.
            if (!ObjectUtils.equal(jSONObject.getString("originalSha256"), presentationSource.original.sha256)) {
                return null;
            }
            Object revision;
            // wordPreviewRevision is kept only when it is a JSON string; a missing key or any
            // other type gives null.
            failure = new WordPreview(file2, new CacheEntry(jSONObject.getLong("size"), Objects.requireNonNull(jSONObject.getString("sha256")), (revision = jSONObject.opt("wordPreviewRevision")) instanceof String ? (String) revision : null));
        } catch (Throwable th) {
            failure = new Failure(th);
        }
        return failure instanceof Failure ? null : (WordPreview) failure;
    }

    /**
     * Returns null straight away when the descriptor path is not a regular file.
     */
    public static ResolvedSource readNoteAttachment(File file, String str) {
        Object failure;
        File file2 = new File(file, str);
        if (!file2.isFile()) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(FileUtils.readText(file2, TextCharsets.DEFAULT));
            // The folder value is parsed as a UUID, so anything else throws and yields null; its
            // canonical string form is used as the subdirectory name.
            String string = UUID.fromString(jSONObject.getString("folder")).toString();
            string.getClass();
            String string2 = jSONObject.getString("name");
            string2.getClass();
            // The name must pass TlsPinning.isPublicSuffix and come back unchanged from
            // ImageStats.transform, or the attachment is rejected.
            if (!TlsPinning.isPublicSuffix(string2) || !string2.equals(ImageStats.transform(string2, null, new NoteDatabaseFunction(6)))) {
                return null;
            }
            File file3 = new File(new File(file, string), string2);
            long size = jSONObject.getLong("size");
            CacheEntry cacheEntry = new CacheEntry(size, Objects.requireNonNull(jSONObject.getString("sha256")), null);
            // The referenced file must exist and its length must equal the recorded size exactly.
            if (!file3.isFile() || file3.length() != size) {
                return null;
            }
            double dOptDouble = jSONObject.optDouble("modifiedAt");
            Double modifiedAt = dOptDouble;
            // optDouble gives NaN for a missing or non-numeric value; NaN and infinities fail this
            // check, so no FileMetadata is built.
            if (!(Math.abs(dOptDouble) <= Double.MAX_VALUE)) {
                modifiedAt = null;
            }
            FileMetadata fileMetadata = modifiedAt != null ? new FileMetadata(size, modifiedAt.doubleValue()) : null;
            // An empty noteId, including a missing one, is stored as null.
            String string3 = jSONObject.optString("noteId");
            if (string3.length() == 0) {
                string3 = null;
            }
            failure = new ResolvedSource(string3, new RemoteSource(Objects.requireNonNull(jSONObject.getString("desktop")), Objects.requireNonNull(jSONObject.getString("path"))), cacheEntry, file3, fileMetadata);
        } catch (Throwable th) {
            failure = new Failure(th);
        }
        if (failure instanceof Failure) {
            return null;
        }
        return (ResolvedSource) failure;
    }
}
