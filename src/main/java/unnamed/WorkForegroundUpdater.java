/*
 * Holds three collaborators fixed at construction: the given task executor, the recording session
 * manager kept as foregroundProcessor, and the work-spec DAO fetched once from the work database.
 * Loading the class calls WorkLogger.makeTag with its tag and discards the result.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class WorkForegroundUpdater {
    public final RecordingSessionManager foregroundProcessor;
    public final TaskExecutor taskExecutor;
    public final WorkSpecDao workSpecDao;

    static {
        WorkLogger.makeTag("WMFgUpdater");
    }

    public WorkForegroundUpdater(WorkDatabase workDatabase, TaskExecutor taskExecutor, RecordingSessionManager recordingSessionManager) {
        this.taskExecutor = taskExecutor;
        this.foregroundProcessor = recordingSessionManager;
        this.workSpecDao = workDatabase.workSpecDao();
    }
}
