/*
 * List and set builders the app calls from Java and Kotlin, a few character checks, and the
 * folder and text file that a note keeps under the app's files directory (notes/<id>/). Font load
 * callbacks extend it: a retrieval reports either a failure reason or the loaded typeface. Network
 * steps run under a time limit that fails with a ServiceException of the caller's code.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

open class ListUtils {
    open fun onRetrievalFailed(reason: Int) {}

    open fun onFontLoaded(typeface: Typeface, flag: Boolean) {}

    companion object {
        @JvmStatic
        fun <T> listOf(items: Array<out T>): List<T> = items.asList()

        @JvmStatic
        fun <T> mutableListOf(item: T): MutableList<T> = arrayListOf(item)

        @JvmStatic
        fun <T> unmodifiable(items: List<T>): List<T> = Collections.unmodifiableList(items)

        @JvmStatic
        fun <T> setOf(item: T): Set<T> = Collections.singleton(item)

        @JvmStatic
        fun <T> singleton(item: T): Set<T> = Collections.singleton(item)

        @JvmStatic
        fun <T> toMutableSet(items: Iterable<T>): MutableSet<T> = items.toMutableSet()

        @JvmStatic
        fun <T> plus(items: Collection<T>, more: Iterable<T>): ArrayList<T> = ArrayList(items).apply { addAll(more) }

        @JvmStatic
        fun isWhitespace(ch: Char): Boolean = ch.isWhitespace()

        /** Throws when radix is outside 2..36, the radixes that number-to-text conversion accepts. */
        @JvmStatic
        fun checkRadix(radix: Int): Int {
            if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
                throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
            }
            return radix
        }

        @JvmStatic
        fun noteDirectory(context: Context, noteId: String): File = File(context.filesDir, "notes/$noteId").apply { mkdirs() }

        /** The markdown file that holds a text note's content. */
        @JvmStatic
        fun noteTextFile(context: Context, noteId: String): File = File(noteDirectory(context, noteId), "$noteId.md")

        /** Runs block; when it takes longer than millis it is cancelled and ServiceException(code) is thrown. */
        @JvmStatic
        suspend fun <T> withTimeout(millis: Long, code: String, block: suspend CoroutineScope.() -> T): T =
            try {
                kotlinx.coroutines.withTimeout(millis, block)
            } catch (e: TimeoutCancellationException) {
                throw ServiceException(code, e)
            }

        @JvmStatic
        suspend fun <T> withTimeoutOrFail(millis: Long, code: String, block: suspend CoroutineScope.() -> T): T =
            withTimeout(millis, code, block)
    }
}
