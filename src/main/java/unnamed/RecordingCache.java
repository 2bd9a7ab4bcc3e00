package unnamed;

import ai.brironex.data.db.BrironexDatabase;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import org.json.JSONObject;

public final class RecordingCache {
    public final BrironexDatabase database;
    public final File cacheDir;
    public final Mutex lock;

    public RecordingCache(BrironexDatabase database, File cacheDir) {
        database.getClass();
        this.database = database;
        this.cacheDir = cacheDir;
        this.lock = MutexKt.Mutex(false);
    }

    // Returns null when the snapshot is missing or cannot be parsed.
    public static final JSONObject readSnapshot(RecordingCache cache, String payload, String filename) {
        cache.getClass();
        Object result;
        try {
            File directory = cache.directoryFor(payload, filename);
            File snapshotFile = new File(directory, "snapshot.json");
            byte[] bytes = new AtomicFile(snapshotFile).readFully();
            bytes.getClass();
            Charset charset = StandardCharsets.UTF_8;
            String text = new String(bytes, charset);
            result = new JSONObject(text);
        } catch (Throwable e) {
            result = new ResultFailure(e);
        }
        return (JSONObject) (result instanceof ResultFailure ? null : result);
    }

    public static final void writeSummary(RecordingCache cache, String payload, String filename, RecordingSummary summary) {
        try {
            File directory = cache.directoryFor(payload, filename);
            directory.mkdirs();
            AtomicFile summaryFile = new AtomicFile(new File(directory, "summary.json"));
            FileOutputStream stream = summaryFile.startWrite();
            try {
                String json = new JSONObject().put("title", summary.title).put("ready", summary.ready).toString();
                json.getClass();
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                bytes.getClass();
                stream.write(bytes);
                summaryFile.finishWrite(stream);
                return;
            } catch (Throwable e) {
                summaryFile.failWrite(stream);
                throw e;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String sha256Hex(String value) throws IOException, java.security.NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        bytes.getClass();
        byte[] hash = digest.digest(bytes);
        hash.getClass();
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int count = 0;
        for (byte b : hash) {
            if (++count > 1) {
                builder.append("");
            }
            builder.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        builder.append("");
        return builder.toString();
    }

    public static String remoteRecordingKey(String payload, String filename, String clientId) throws IOException, java.security.NoSuchAlgorithmException {
        return "remote-recording:" + sha256Hex(payload + "\u0000" + filename + "\u0000" + clientId);
    }

    public final File directoryFor(String payload, String filename) throws IOException, java.security.NoSuchAlgorithmException {
        return new File(this.cacheDir, sha256Hex(payload + "\u0000" + filename));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
