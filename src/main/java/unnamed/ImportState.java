/*
 * Continuation that keeps the state of a suspended HubClient.downloadFile call across suspensions,
 * such as the digest, files, output stream, counters and parsed JSON header.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImportState extends ContinuationImpl {
    public Object input;
    public int flags;
    public String key;
    public int chunk;
    public MessageDigest digest;
    public int retries;
    public int remaining;
    public MultiActionFunction step;
    public JSONObject header;
    public int count;
    public Closeable stream;
    public File file;
    public String name;
    public File outputFile;
    public int index;
    public int offset;
    public FileOutputStream output;
    public int total;

    public final HubClient importer;

    public ImportState(HubClient importer, Continuation completion) {
        super(completion);
        this.importer = importer;
    }

    @Override
    public final Object invokeSuspend(Object result)
            throws IOException, NoSuchAlgorithmException, JSONException {
        this.input = result;
        this.flags |= Integer.MIN_VALUE;

        // After storing the result in input and setting the sign bit of flags, re-enters
        // downloadFile with null arguments and this object as its continuation.
        return this.importer.downloadFile(null, null, null, this);
    }
}
