/*
 * The statement plumbing the DAO implementations share, on Room's connection API: reads run on a
 * read-only connection, writes in a transaction; every value is bound as a parameter and every
 * statement is closed after use.
 */
package ai.brironex.data.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal suspend fun <R> RoomDatabase.read(block: (SQLiteConnection) -> R): R =
    performSuspending(this, true, false, block)

internal suspend fun <R> RoomDatabase.write(block: (SQLiteConnection) -> R): R =
    performSuspending(this, false, true, block)

internal fun <R> SQLiteConnection.statement(sql: String, vararg args: Any?, block: (SQLiteStatement) -> R): R =
    prepare(sql).use { statement ->
        args.forEachIndexed { index, value ->
            when (value) {
                null -> statement.bindNull(index + 1)
                is String -> statement.bindText(index + 1, value)
                is Boolean -> statement.bindLong(index + 1, if (value) 1L else 0L)
                is Number -> statement.bindLong(index + 1, value.toLong())
                else -> statement.bindText(index + 1, value.toString())
            }
        }
        block(statement)
    }

/** Runs a change and returns how many rows it changed. */
internal fun SQLiteConnection.execute(sql: String, vararg args: Any?): Int =
    statement(sql, *args) { it.step(); getTotalChangedRows(this) }

internal fun <T> SQLiteConnection.queryList(sql: String, vararg args: Any?, map: (Row) -> T): List<T> =
    statement(sql, *args) { statement ->
        val row = Row(statement)
        val result = ArrayList<T>()
        while (statement.step()) result.add(map(row))
        result
    }

internal fun <T> SQLiteConnection.queryFirst(sql: String, vararg args: Any?, map: (Row) -> T): T? =
    queryList(sql, *args, map = map).firstOrNull()

/** Placeholders for an IN list of [count] values: "?,?,?". */
internal fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

/** Reads the current row's columns by name. */
internal class Row(private val statement: SQLiteStatement) {
    private val columns = statement.getColumnNames()

    private fun index(name: String): Int = columns.indexOf(name).also {
        require(it >= 0) { "Column '$name' not found" }
    }

    fun text(name: String): String = statement.getText(index(name))
    fun textOrNull(name: String): String? = index(name).let { if (statement.isNull(it)) null else statement.getText(it) }
    fun long(name: String): Long = statement.getLong(index(name))
    fun longOrNull(name: String): Long? = index(name).let { if (statement.isNull(it)) null else statement.getLong(it) }
    fun first(): Long = statement.getLong(0)
}
