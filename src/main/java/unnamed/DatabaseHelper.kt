/*
 * Connection helpers the DAO bodies call: how many rows the last change on a connection touched.
 */
package unnamed

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

object DatabaseHelper {
    @JvmStatic
    fun getChangeCount(connection: SQLiteConnection): Int = getTotalChangedRows(connection)
}
