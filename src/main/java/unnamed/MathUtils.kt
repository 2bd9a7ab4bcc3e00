/*
 * Number helpers the app calls from Java and Kotlin: null-safe comparison, ranges, clamping and
 * bounds checks, plus a Room transaction and a proxy of a WebView boundary interface. They hand on
 * to the Kotlin standard library, okio's rules, Room and androidx.webkit.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.withTransaction as roomTransaction
import java.lang.reflect.InvocationHandler
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

object MathUtils {
    /** Compares two values where null is less than any value. */
    @JvmStatic
    fun <T : Comparable<*>> compare(first: T?, second: T?): Int = compareValues(first, second)

    @JvmStatic
    fun <T : Comparable<*>> compareValues(first: T?, second: T?): Int = kotlin.comparisons.compareValues(first, second)

    /** first..last, both included. */
    @JvmStatic
    fun rangeTo(first: Int, last: Int): IntRange = first..last

    /** start until end, end left out. */
    @JvmStatic
    fun until(start: Int, end: Int): IntRange = start until end

    @JvmStatic
    fun range(start: Int, end: Int): IntRange = start until end

    @JvmStatic
    fun coerceIn(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)

    @JvmStatic
    fun clampLong(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)

    @JvmStatic
    fun clampInt(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    /** Throws ArrayIndexOutOfBoundsException unless offset and byteCount lie within size. */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /** Runs block in one transaction of db. */
    @JvmStatic
    suspend fun <R> withTransaction(db: RoomDatabase, block: suspend () -> R): R = db.roomTransaction(block)

    /** An object of the boundary interface whose calls go to handler. */
    @JvmStatic
    fun <T : Any> createProxy(type: Class<T>, handler: InvocationHandler): T? = BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler)
}
