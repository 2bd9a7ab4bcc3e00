/*
 * Keeps per-recording JSON files under baseDir, in a directory named by the SHA-256 hex of scope
 * and uid joined by a NUL character, so every pair maps to a fixed-length name. Reads use
 * AtomicFile and yield null on any failure; writes follow AtomicFile's start, finish and fail
 * steps, so a failed write leaves the earlier summary.json in place.
 */
package unnamed;
import kotlin.text.Charsets;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import ai.brironex.data.db.BrironexDatabase;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

public final class RecordingSnapshotStore {
    public final BrironexDatabase database;
    public final File baseDir;
    public final Mutex codec;
    public RecordingSnapshotStore(BrironexDatabase database, File baseDir) {
        this.database = database; this.baseDir = baseDir; this.codec = MutexKt.Mutex(false);
    }
    /** Reads the stored snapshot, or null when it is missing or cannot be parsed. */
    public static final JSONObject readSnapshot(RecordingSnapshotStore store, String scope, String uid) {
        Object result;
        try {
            File dir = store.snapshotDir(scope, uid);
            File file = new File(dir, "snapshot.json");
            byte[] bytes = new AtomicFile(file).readFully();
            Charset charset = Charsets.UTF_8;
            String text = new String(bytes, charset);
            result = new JSONObject(text);
        } catch (Throwable e) {
            // Any failure, such as a missing file, unparsable JSON or a digest error, is captured
            // as a ResultFailure and turned into null below.
            result = new ResultFailure(e);
        }
        return (JSONObject) (result instanceof ResultFailure ? null : result);
    }
    /** The stored snapshot of uid for scope, as readSnapshot reads it. */
    public final JSONObject load(String scope, String uid) { return readSnapshot(this, scope, uid); }
    public static final void writeSummary(RecordingSnapshotStore store, String scope, String uid, RecordingSummary summary) {
        try {
            File dir = store.snapshotDir(scope, uid);
            // startWrite needs the hashed directory to exist, so it is created on the first write.
            dir.mkdirs();
            AtomicFile file = new AtomicFile(new File(dir, "summary.json"));
            FileOutputStream stream = file.startWrite();
            try {
                String json = new JSONObject().put("title", summary.title).put("ready", summary.ready).toString();
                byte[] bytes = json.getBytes(Charsets.UTF_8);
                stream.write(bytes);
                file.finishWrite(stream);
            } catch (Throwable e) {
                // failWrite discards the partial content before the error is rethrown to the
                // caller.
                file.failWrite(stream);
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    /**
     * The NUL separator keeps pairs such as ("ab","c") and ("a","bc") from hashing the same input.
     */
    public final File snapshotDir(String scope, String uid) throws IOException, NoSuchAlgorithmException { return new File(baseDir, sha256Hex(scope + "\0" + uid)); }
    public static String sha256Hex(String value) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digest.digest(value.getBytes(Charsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        sb.append("");
        int idx = 0;
        // Every appended separator is empty, so the result is 64 lowercase hex characters, two per
        // digest byte; "%02x" renders a negative byte by its low eight bits, so -1 becomes "ff".
        for (int bi = 0; bi < bytes.length; bi++) {
            byte b = bytes[bi];
            if (++idx > 1) sb.append("");
            sb.append(String.format("%02x", Arrays.copyOf(new Object[]{ Byte.valueOf(b) }, 1)));
        }
        sb.append("");
        return sb.toString();
    }
    public static String remoteRecordingKey(String scope, String type, String uid) throws IOException, NoSuchAlgorithmException {
        // The type joins the hashed input as well, and the fixed prefix marks the key's namespace.
        return "remote-recording:" + sha256Hex(scope + "\0" + type + "\0" + uid);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
