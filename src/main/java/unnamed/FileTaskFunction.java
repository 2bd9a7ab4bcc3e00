/*
 * A one-argument callback that carries its other inputs in fields. Its kind is fixed by the
 * constructor used. Kinds 0 and 1 forward to a NoteExporter's file-combining or file-converting
 * function, passing the callback argument as the progress provider. Kind 2 reacts to a Throwable
 * by launching a follow-up task on the connection's scope.
 */
package unnamed;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;

public final class FileTaskFunction implements SingleArgFunction {
    /**
     * Set only by the constructors: 0 for the list-plus-file form, 1 for the two-file form, 2 for
     * the remote form; any other value would reach the remote branch.
     */
    public final int kind;
    public final Object owner;
    public final long timestamp;
    public final Object payload;
    public final Object file;

    @Override
    public Object invoke(final Object o) {
        switch (this.kind) {
            case 0: {
                final NoteExporter exporter = (NoteExporter) this.owner;
                final ArrayList ts = (ArrayList) this.payload;
                final File reader = (File) this.file;
                final BooleanProvider progress = (BooleanProvider) o;
                // Calls combineFiles with the list, the file, the timestamp and the progress
                // provider, and casts its result to File.
                return (File) ((SuspendFunction4Base) exporter.combineFiles).invoke(ts, reader, timestamp, progress);
            }
            case 1: {
                final NoteExporter exporter = (NoteExporter) this.owner;
                final File file2 = (File) this.file;
                final File file3 = (File) this.payload;
                final BooleanProvider progress = (BooleanProvider) o;
                // Note the field swap: file holds the first file and payload the second, matching
                // the constructor below. The exporter's outputFormat is read at call time, not at
                // construction.
                return (ExportResult) ((FiveArgFunction) exporter.convertFile).invoke(file2, file3, (OutputFormat) exporter.outputFormat, timestamp, progress);
            }
            default: {
                final RemoteConnection connection = (RemoteConnection) this.owner;
                final RpcClient client = (RpcClient) this.payload;
                final String text = (String) this.file;
                final Throwable cause = (Throwable) o;
                // Fires and forgets: the task is launched on connection.scope and Unit is returned
                // at once, without waiting for it. The received Throwable is not handed to the
                // task.
                CoroutineLauncher.launch(connection.scope, null, null, new RemoteFollowUpTask(this.timestamp, connection, client, text, null), 3);
                return Unit.INSTANCE;
            }
        }
    }

    public FileTaskFunction(final NoteExporter exporter, final ArrayList ts, final File reader, final long playbackSpeed) {
        this.kind = 0;
        this.owner = exporter;
        this.payload = ts;
        this.file = reader;
        this.timestamp = playbackSpeed;
    }

    /**
     * Stores file2 in file and file3 in payload, which is the order the kind 1 branch reads them
     * back.
     */
    public FileTaskFunction(final NoteExporter exporter, final File file2, final File file3, final long playbackSpeed) {
        this.kind = 1;
        this.owner = exporter;
        this.file = file2;
        this.payload = file3;
        this.timestamp = playbackSpeed;
    }

    public FileTaskFunction(final RemoteConnection connection, final long playbackSpeed, final RpcClient client, final String text) {
        this.kind = 2;
        this.owner = connection;
        this.timestamp = playbackSpeed;
        this.payload = client;
        this.file = text;
    }
}
