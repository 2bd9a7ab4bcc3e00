/*
 * Reads JSON sidecar files that describe a cached document preview or a note attachment, and
 * checks the names, hashes and sizes they record against the files on disk. Every read is wrapped
 * so that a parse error, missing key or failed check returns null rather than throwing. The class
 * also builds, once at load, a pool of 32 mutex locks and fixed sets of document extensions and
 * voice memo error codes. syncWordPreview runs a NoteSnapshotResolver for a note through
 * CoroutineLauncher.withContext.
 */
package unnamed;
import java.nio.charset.StandardCharsets;
import kotlin.Result.Failure;
import kotlin.collections.ArraysKt;
import kotlin.text.Regex;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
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
    public static final Mutex[] pool;
    public static final Set documentExtensions;
    public static final Set voiceMemoErrorCodes;
    public final File file;

    static {
        // The 32 locks are created at class load, and the array is shared by every user of pool.
        Mutex[] lockHandleArr = new Mutex[32];
        for (int i = 0; i < 32; i++) {
            lockHandleArr[i] = MutexKt.Mutex(false);
        }
        pool = lockHandleArr;
        documentExtensions = ArraysKt.toSet(new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx"});
        voiceMemoErrorCodes = ArraysKt.toSet(new String[]{"account_changed", "desktop_access_denied", "remote_access_disabled", "desktop_changed", "desktop_unbound", "no_original", "permission_denied"});
    }

    public WordPreviewFiles(File file) {
        this.file = file;
    }

    // The saved original of a note (the resolver without a desktop source, in the default
    // context) is read by NativeBridge.readOfficeOriginal itself.

    /**
     * The saved originals of a scope that were opened for a note, as note id and file name, in
     * file name order.
     */
    public final ArrayList<FileSummary> listFor(NoteKey noteKey) {
        // The folder name comes from fingerprintOf over the key's two parts; if that
        // folder is missing or unreadable, listFiles returns null and is replaced by
        // an empty array, giving an empty result.
        File[] listFiles = new File(this.file, TlsPinning.fingerprintOf(noteKey.first, noteKey.second)).listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        ArrayList<ResolvedSource> arrayList = new ArrayList<>();
        for (File file11 : listFiles) {
            // Entries for which readNoteAttachment returns null are skipped without
            // error.
            ResolvedSource readNoteAttachment = readNoteAttachment(file11, "original.json");
            if (readNoteAttachment != null) {
                arrayList.add(readNoteAttachment);
            }
        }
        ArrayList<FileSummary> arrayList2 = new ArrayList<>();
        for (ResolvedSource resolvedSource : arrayList) {
            // Only sources with a label produce a summary, which pairs that label with
            // the source file's name; unlabeled sources are dropped.
            FileSummary fileSummary = resolvedSource.label != null ? new FileSummary(resolvedSource.label, Objects.requireNonNull(resolvedSource.file.getName())) : null;
            if (fileSummary != null) {
                arrayList2.add(fileSummary);
            }
        }
        // Names are lowercased with Locale.ROOT, so the case-insensitive order does not
        // change with the device locale.
        arrayList2.sort((a, b) -> a.name.toLowerCase(Locale.ROOT).compareTo(b.name.toLowerCase(Locale.ROOT)));
        return arrayList2;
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
            JSONObject jSONObject = new JSONObject(FileUtils.readText(new File(file.getParentFile(), "word-preview.json"), StandardCharsets.UTF_8));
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
            JSONObject jSONObject = new JSONObject(FileUtils.readText(file2, StandardCharsets.UTF_8));
            // The folder value is parsed as a UUID, so anything else throws and yields null; its
            // canonical string form is used as the subdirectory name.
            String string = UUID.fromString(jSONObject.getString("folder")).toString();
            string.getClass();
            String string2 = jSONObject.getString("name");
            string2.getClass();
            // The name must pass FileNames.isSafeFileName and come back unchanged from
            // FileNames.sanitize, or the attachment is rejected.
            if (!FileNames.isSafeFileName(string2) || !string2.equals(FileNames.sanitize(string2, null, c -> null))) {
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
