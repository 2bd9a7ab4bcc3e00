/*
 * Array helpers the app calls from Java and Kotlin: list views of arrays, search, fill and copy,
 * the overflow errors of indexed loops, and waiting for a callback flow's channel to close. They
 * hand on to the Kotlin standard library and kotlinx.coroutines.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose as awaitChannelClose

object ArrayUtils {
    @JvmStatic
    fun <T> listOf(items: Array<out T>): List<T> = items.asList()

    @JvmStatic
    fun <T> asList(items: Array<out T>): List<T> = items.asList()

    @JvmStatic
    fun <T> toList(items: Array<out T>): List<T> = items.toList()

    @JvmStatic
    fun contains(values: IntArray, value: Int): Boolean = value in values

    @JvmStatic
    fun fill(items: Array<Any?>, value: Any?) = items.fill(value)

    /** Copies source[startIndex, endIndex) into destination from destinationOffset on. */
    @JvmStatic
    fun copyInto(destinationOffset: Int, startIndex: Int, endIndex: Int, source: ByteArray, destination: ByteArray): ByteArray =
        source.copyInto(destination, destinationOffset, startIndex, endIndex)

    @JvmStatic
    fun indices(collection: Collection<*>): IntRange = collection.indices

    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")

    @JvmStatic
    fun throwCountOverflow(): Nothing = throw ArithmeticException("Count overflow has happened.")

    /** Suspends until the producer's channel is closed or cancelled, then runs onClose. */
    @JvmStatic
    suspend fun awaitClose(scope: ProducerScope<*>, onClose: () -> Unit) = scope.awaitChannelClose(onClose)
}
