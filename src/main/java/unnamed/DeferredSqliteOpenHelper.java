/*
 * Holds the settings for opening a database and reaches the real helper only through the database
 * holder built from HoldActionImpl(this, 13). getWritableDatabase always calls getValue and then
 * asks the helper for a writable database. close and setWriteAheadLoggingEnabled touch the helper
 * only when database.currentValue is not AppUtils2.TERTIARY, so they never call getValue while the
 * holder still has that marker.
 */
package unnamed;

import android.content.Context;

public final class DeferredSqliteOpenHelper implements DatabaseOpenHelper {

    public boolean writeAheadLogging;
    public final Context context;
    public final String databaseName;
    public final DatabaseCallback openHelperFactory;
    public final boolean readOnly;
    public final boolean ephemeral;
    public final MainDispatcher database;

    public DeferredSqliteOpenHelper(
            Context context,
            String databaseName,
            DatabaseCallback openHelperFactory,
            boolean readOnly,
            boolean ephemeral
    ) {
        this.context = context;
        this.databaseName = databaseName;

        this.openHelperFactory = openHelperFactory;
        this.readOnly = readOnly;
        this.ephemeral = ephemeral;

        HoldActionImpl numbers = new HoldActionImpl(this, 13);
        this.database = new MainDispatcher(numbers);
    }

    @Override
    public final SqlDatabase getWritableDatabase() {
        return ((OpenHelper) this.database.getValue()).getDatabase(true);
    }

    @Override
    public final void close() {
        if (this.database.currentValue != AppUtils2.TERTIARY) {
            ((OpenHelper) this.database.getValue()).close();
        }
    }

    @Override
    public final String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean z) {
        if (this.database.currentValue != AppUtils2.TERTIARY) {
            ((OpenHelper) this.database.getValue()).setWriteAheadLoggingEnabled(z);
        }
        // The flag is recorded even when the helper was not reached, so the requested
        // write-ahead-logging setting is kept here in either case.
        this.writeAheadLogging = z;
    }

}
