/*
 * Null-safe equality and the checks that generated Kotlin code makes (late-initialised properties,
 * number radixes, hardware bitmaps), and the combining of flows.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Build
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll
import kotlin.jvm.internal.Intrinsics

object DirectoryChecker {
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

    @JvmStatic
    fun equal(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

    @JvmStatic
    fun equalsSafely(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

    /** Throws the error of reading a lateinit property before it was set. */
    @JvmStatic
    fun throwUninitialized(propertyName: String) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName)
    }

    @JvmStatic
    fun checkRadix(radix: Int): Int {
        require(radix in Character.MIN_RADIX..Character.MAX_RADIX) {
            "radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}"
        }
        return radix
    }

    @JvmStatic
    fun isHardware(config: Bitmap.Config): Boolean = Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.HARDWARE

    /**
     * Runs transform on collector for each new combination of the latest values of flows (kotlinx's
     * combine); the values come in the array that arrayFactory makes, or as they stand when it makes none.
     */
    @JvmStatic
    suspend fun combineFlows(
        collector: FlowCollector<Any?>,
        arrayFactory: () -> Array<Any?>?,
        transform: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
        flows: Array<Flow<Any?>>,
    ) = collector.emitAll(combineTransform(*flows) { latest ->
        transform(arrayFactory()?.let { latest.copyInto(it) } ?: latest)
    })
}
