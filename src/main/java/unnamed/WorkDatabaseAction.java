/*
 * Database action whose behavior depends on which constructor was used. Kind 0 runs a cleanup
 * delete inside a transaction. Kind 1 passes the database to a DatabaseCallback.
 */
package unnamed;

public final class WorkDatabaseAction {
    public final int kind;
    public final Object payload;

    public WorkDatabaseAction(AppUtils appUtils) {
        kind = 0;
        payload = appUtils;
    }

    public final void execute(ReflectionCache reflectionCache) {
        int i = kind;
        Object obj = payload;
        switch (i) {
            case 0:
                // If execSQL throws, setTransactionSuccessful is skipped, and endTransaction still
                // runs in finally, so the delete is not committed.
                reflectionCache.beginTransaction();
                try {
                    // Prunes finished work older than one day whose dependents are all finished too.
                    reflectionCache.execSQL("DELETE FROM workspec WHERE state IN (2, 3, 5) AND (last_enqueue_time + minimum_retention_duration) < " + (System.currentTimeMillis() - 86400000L) + " AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))");
                    reflectionCache.setTransactionSuccessful();
                    // The break still runs the finally block first. Without it, kind 0 would fall
                    // through and cast the payload to DatabaseCallback.
                    break;
                } finally {
                    reflectionCache.endTransaction();
                }
            default:
                ((DatabaseCallback) obj).invoke(reflectionCache);
                break;
        }
    }

    public WorkDatabaseAction(DatabaseCallback callback) {
        kind = 1;
        this.payload = callback;
    }
}
