/*
 * Builds the cursor for a SQLite query through a four-argument callback. Before the cursor is
 * created, the query is wrapped in a QueryProgram and bound to the shared tracer.
 */
package unnamed;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.Objects;

public final class CursorFactory implements QuadFunction {
    public final SqlQuery tracer;

    public CursorFactory(SqlQuery tracer) {
        this.tracer = tracer;
    }

    @Override
    public final Object invoke(Object databaseArg, Object driverArg, Object sqlArg, Object queryArg) {
        SQLiteDatabase database = (SQLiteDatabase) databaseArg;
        SQLiteCursorDriver driver = (SQLiteCursorDriver) driverArg;
        String sql = (String) sqlArg;
        SQLiteQuery query = (SQLiteQuery) queryArg;
        // requireNonNull throws NullPointerException on a null query before the tracer is touched
        // or any cursor is built.
        QueryProgram program = new QueryProgram(Objects.requireNonNull(query));
        this.tracer.bindTo(program);
        return new SQLiteCursor(driver, sql, query);
    }
}
