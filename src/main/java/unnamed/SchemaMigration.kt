/*
 * One step of the database's version upgrade (BrironexDatabase.MIGRATION_1_2 .. MIGRATION_6_7).
 * The older schemas are not described anywhere in the project, so each step brings the database
 * forward by creating every table and index of the current schema that is still missing; the
 * schema check after the last step then compares the result with the open delegate's schema.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.driver.SupportSQLiteConnection

class SchemaMigration(startVersion: Int, endVersion: Int, val kind: Int) : Migration(startVersion, endVersion) {

    override fun migrate(connection: SQLiteConnection) {
        BrironexDatabaseOpenDelegate(null).createAllTables(connection)
    }

    override fun migrate(db: SupportSQLiteDatabase) {
        migrate(SupportSQLiteConnection(db))
    }
}
