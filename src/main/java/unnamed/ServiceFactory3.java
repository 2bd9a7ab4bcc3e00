/*
 * Builds one of three data objects from an ImportSession, chosen by type: the BrironexDatabase
 * instance, a NoteRepository, or a RecordingSnapshotStore.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import ai.brironex.data.db.BrironexDatabase;

import java.io.File;

public final class ServiceFactory3 implements Function0 {
    public final int type;
    public final ImportSession session;

    public ServiceFactory3(ImportSession importSession, int i) {
        this.type = i;
        this.session = importSession;
    }

    @Override
    public final Object invoke() {
        int i = this.type;
        ImportSession importSession = this.session;
        switch (i) {
            case 0:
                return BrironexDatabase.Companion.getInstance(importSession.danmakuIndex);
            case 1:
                // database() is called once for each argument, so the five accessors are read from
                // whatever it returns at that moment.
                return new NoteRepository(importSession.database().observable(), importSession.database().aggregator(), importSession.database().subprocess(), importSession.database().stream(), importSession.database().throughput(), importSession.danmakuIndex);
            default:
                // Snapshots are kept in a recording-results folder under
                // danmakuIndex.getFilesDir().
                return new RecordingSnapshotStore(importSession.database(), new File(importSession.danmakuIndex.getFilesDir(), "recording-results"));
        }
    }
}
