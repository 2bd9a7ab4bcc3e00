/*
 * Builds camera capture requests, finds error-corrected QR codes in a photo, prepares images for
 * upload, adjusts text view metrics, checks function and collection types, and carries coroutine
 * resumption and exception reporting. A corrected photo is made in one pass: composeCorrectedPhoto
 * decodes the bytes, findCorrectedCodeRegions locates the codes, fitRectInside places each image
 * on the sheet, and encodeJpeg produces the result. createCaptureRequest and createTemplateRequest
 * both call applyCaptureIntent, then applyAeFpsRange, then applyCaptureParameters. Every log
 * helper first shortens the tag with truncateLogTag and then asks isLoggable. The only mutable
 * shared state is logLevel.
 */
package unnamed
import kotlinx.coroutines.Job

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.BufferOverflow
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.ActionMode
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.work.impl.model.WorkGenerationId
import androidx.work.impl.model.WorkSpec

import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.DetectorResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.detector.MultiDetector
import com.google.zxing.qrcode.decoder.Decoder

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TreeMap

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineExceptionHandler

// Shared helpers for logging, camera capture requests, text layout, coroutine plumbing and binding QR codes.
abstract class QrCodeHelper {

    abstract fun readFloat(p: Any?): Float
    abstract fun storeFloat(p: Any?, v: Float)

    companion object {
        // Global level floor read by isLoggable. Any message at or above it is logged without
        // asking the platform. Raising it hands lower levels to the per-tag system property.
        @JvmField
        var logLevel = Log.DEBUG

        @JvmField
        val UNDEFINED = Marker("UNDEFINED", 3)

        @JvmField
        val REUSABLE_CLAIMED = Marker("REUSABLE_CLAIMED", 3)

        @JvmField
        val NO_VALUE = Marker("NO_VALUE", 3)

        // Calls every registered handler in turn, and a handler that throws does not stop the
        // others. After the loop the exception always goes to the current thread's
        // uncaught-exception handler as well, even when the handlers succeeded.
        @JvmStatic
        fun handleUncaughtException(context: CoroutineContext, exception: Throwable) {
            for (handler in ExceptionHandlerRegistry.handlers) {
                try {
                    handler.handleException(context, exception)
                } catch (e: Throwable) {
                    // If the handler rethrew the same exception, it is reported as is. Otherwise
                    // its failure is wrapped, with the original attached as suppressed, so neither
                    // exception is lost.
                    val cause = if (exception === e) exception else RuntimeException(
                        "Exception while trying to handle coroutine exception", e
                    ).apply { addSuppressed(exception) }

                    Thread.currentThread().let { it.uncaughtExceptionHandler.uncaughtException(it, cause) }
                }
            }

            // Attaches the coroutine context as a suppressed DiagnosticException for the report.
            // If attaching fails, the exception is still delivered unchanged.
            try {
                val second = DiagnosticException(context)
                exception.addSuppressed(second)
            } catch (ignored: Throwable) {
            }

            val current = Thread.currentThread()
            current.uncaughtExceptionHandler.uncaughtException(current, exception)
        }

        // Resumes a continuation with a result. A ContinuationHolder goes through its dispatcher
        // when one is needed, or runs inline on the current thread's event loop. Any other
        // continuation is resumed directly.
        @JvmStatic
        fun resumeWithDispatch(obj: Result<Any?>, cont: Continuation<Any?>) {
            when (cont) {
                is ContinuationHolder -> {
                    val ta = cont
                    val dispatcher = ta.dispatcher
                    val ex = obj.exceptionOrNull()
                    // A failure becomes a CompletedWithException so that the stored result can
                    // hold either a value or an error in one field.
                    val result = if (ex == null) obj.getOrNull() else CompletedWithException(ex, false)

                    // The result and resume mode are written before dispatching because the
                    // dispatched holder reads them when it runs.
                    if (dispatcher.isDispatchNeeded(ta.continuation.context)) {
                        ta.result = result
                        ta.resumeMode = 1
                        dispatcher.dispatch(ta.continuation.context, ta)
                    } else {
                        val eventLoop = CurrentHandler.getCurrent()
                        // An unconfined loop is already running on this thread: queue instead of nesting.
                        if (eventLoop.useCount >= 4_294_967_296L) {
                            ta.result = result
                            ta.resumeMode = 1
                            eventLoop.dispatchNow(ta)
                        } else {
                            // The use count is raised before running inline and lowered on both
                            // the normal and the failing path, so the loop's count stays balanced.
                            eventLoop.incrementUseCount(true)
                            try {
                                val job = ta.continuation.context[Job]
                                // A cancelled job resumes with its cancellation exception instead
                                // of the value, so code after the suspension point sees the
                                // cancellation.
                                if (job != null && !job.isActive) {
                                    val cancellationException = job.cancellationException
                                    ta.resumeWith(Result.failure(cancellationException))
                                } else {
                                    val continuation = ta.continuation
                                    val oldValue = ta.savedState
                                    val context = continuation.context
                                    // Installs the continuation's thread-local context elements
                                    // for the resume. The marker result means there is nothing to
                                    // install and no undispatched wrapper is created.
                                    val threadContextElements = ActiveChecks.updateThreadContext(context, oldValue)
                                    val flag = threadContextElements !== ActiveChecks.threadContextMarker
                                    val uCont = if (flag) ImageStats.createUndispatchedCoroutine(continuation, context, threadContextElements) else null
                                    try {
                                        ta.continuation.resumeWith(obj)
                                    } finally {
                                        // The context is restored unless an undispatched coroutine
                                        // reports that it will handle the cleanup itself.
                                        if (uCont == null || uCont.cleanupRequired()) {
                                            ActiveChecks.restoreThreadContext(context, threadContextElements)
                                        }
                                    }
                                }

                                // Drains queued unconfined tasks until none remain, so that tasks
                                // queued by nested resumes run before this call returns.
                                while (eventLoop.processUnconfinedEvent()) {
                                }
                            } catch (t: Throwable) {
                                // A failure is passed to the holder's handler. If that handler
                                // throws too, the use count is lowered before the error
                                // propagates.
                                try {
                                    ta.handleException(t)
                                } catch (e2: Throwable) {
                                    eventLoop.decrementUseCount(true)
                                    throw e2
                                }
                            }

                            eventLoop.decrementUseCount(true)
                        }
                    }
                }
                else -> cont.resumeWith(obj)
            }
        }

        // Each log helper shortens the tag first and checks the level against that shortened tag,
        // so the check and the write use the same tag.
        @JvmStatic
        fun logDebug(tag: String, message: String) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.DEBUG, tag2)) {
                Log.d(tag2, message)
            }
        }

        @JvmStatic
        fun logDebugWithThrowable(tag: String, message: String, throwable: Throwable) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.DEBUG, tag2)) {
                Log.d(tag2, message, throwable)
            }
        }

        @JvmStatic
        fun logInfo(tag: String, message: String) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.INFO, tag2)) {
                Log.i(tag2, message)
            }
        }

        @JvmStatic
        fun logWarning(tag: String, message: String) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.WARN, tag2)) {
                Log.w(tag2, message)
            }
        }

        @JvmStatic
        fun logWarningWithThrowable(tag: String, message: String, throwable: Throwable) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.WARN, tag2)) {
                Log.w(tag2, message, throwable)
            }
        }

        @JvmStatic
        fun logError(tag: String, message: String) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.ERROR, tag2)) {
                Log.e(tag2, message)
            }
        }

        @JvmStatic
        fun logErrorWithThrowable(tag: String, message: String, throwable: Throwable) {
            val tag2 = truncateLogTag(tag)
            if (isLoggable(Log.ERROR, tag2)) {
                Log.e(tag2, message, throwable)
            }
        }

        // Scales src uniformly to fit inside dst and centres it. Example: src 4000x3000 into dst
        // (16,36)-(1052,1114): the scale is min(1036/4000, 1078/3000) = 0.259, giving 1036x777
        // placed at left 16 and top 36+(1078-777)/2 = 186. Each side is at least 1.
        @JvmStatic
        fun fitRectInside(src: Rect, dst: Rect): Rect {
            val scale = min(dst.width().toFloat() / src.width(), dst.height().toFloat() / src.height())
            val width = (src.width() * scale).roundToInt().coerceAtLeast(1)
            val height = (src.height() * scale).roundToInt().coerceAtLeast(1)
            val left = dst.left + ((dst.width() - width) / 2)
            val top = dst.top + ((dst.height() - height) / 2)
            return Rect(left, top, left + width, top + height)
        }

        // Undoes wrapActionModeCallback on API 26 and above. On older releases, or for an
        // unwrapped callback, the argument is returned unchanged.
        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            return if (callback is ActionModeCallbackWrapper && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                callback.wrapped
            } else {
                callback
            }
        }

        // Sets the capture intent only in two cases. Template 3 (record) gets the preview intent
        // when quirks.GrayMark is set. Template 4 (video snapshot) gets the still-capture intent
        // when quirks.hasWidth is set. Every other case leaves the template's own intent.
        @JvmStatic
        fun applyCaptureIntent(builder: CaptureRequest.Builder, templateType: Int, quirks: ObjectMirror) {
            val configMap: Map<CaptureRequest.Key<*>, Any> = if (templateType == 3 && quirks.GrayMark) {
                mapOf(
                    CaptureRequest.CONTROL_CAPTURE_INTENT to CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW,
                )
            } else if (templateType == 4 && quirks.hasWidth) {
                mapOf(
                    CaptureRequest.CONTROL_CAPTURE_INTENT to CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE,
                )
            } else {
                emptyMap()
            }

            configMap.forEach { (key, value) ->
                @Suppress("UNCHECKED_CAST")
                builder.set(key as CaptureRequest.Key<Any?>, value)
            }
        }

        // Builds a request from the template alone, with no output targets, no stabilization and
        // no JPEG settings. A null device yields null rather than an error.
        @JvmStatic
        @Throws(CameraAccessException::class)
        fun createTemplateRequest(captureConfig: CaptureConfig, device: CameraDevice?, quirks: ObjectMirror): CaptureRequest? {
            if (device == null) return null

            val templateType = captureConfig.templateType
            logDebug("Camera2CaptureRequestBuilder", "template type = $templateType")
            val builder = device.createCaptureRequest(templateType)
            applyCaptureIntent(builder, templateType, quirks)
            applyAeFpsRange(captureConfig, builder)
            applyCaptureParameters(builder, captureConfig.implementationOptions)
            return builder.build()
        }

        // The range is written only when it differs from ResolutionInfo.defaultFpsRange, so a
        // default config keeps the template's own value. The log line is written either way.
        @JvmStatic
        fun applyAeFpsRange(captureConfig: CaptureConfig, builder: CaptureRequest.Builder) {
            val frameRateRange = captureConfig.frameRateRange
            if (frameRateRange != ResolutionInfo.defaultFpsRange) {
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, frameRateRange)
            }

            logDebug("Camera2CaptureRequestBuilder", "applyAeFpsRange: expectedFrameRateRange = $frameRateRange")
        }

        // Any other capacity or overflow policy wraps the flow in a ProducerFlow with that
        // capacity.
        @JvmStatic
        fun createChannelFlow(flow: HotFlow, context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<Any?> {
            // Capacities 0 and -3 with SUSPEND need no extra channel in between.
            return if ((capacity == 0 || capacity == -3) && onBufferOverflow == BufferOverflow.SUSPEND) flow
            else ProducerFlow(flow, context, capacity, onBufferOverflow)
        }

        // Null always passes. A non-null value whose arity differs fails with a ClassCastException
        // naming kotlin.jvm.functions.Function plus the arity.
        @JvmStatic
        fun checkFunctionArity(arity: Int, any: Any?) {
            if (any != null && !isFunctionOfArity(arity, any)) {
                throwClassCastException(any, "kotlin.jvm.functions.Function$arity")
            }
        }

        // Only FunctionMarker instances can match. A FunctionWithArity reports its own arity, and
        // otherwise the interface type picks 0 to 22. An unrecognised type yields -1, which
        // matches no valid arity.
        @JvmStatic
        fun isFunctionOfArity(arity: Int, any: Any?): Boolean = any is FunctionMarker && ((
            if (any is FunctionWithArity) any.arity
            else if (any is Lambda0) 0
            else if (any is Function1<*, *>) 1
            else if (any is Function2<*, *, *>) 2
            else if (any is Lambda3) 3
            else if (any is Lambda4) 4
            else if (any is Lambda5) 5
            else if (any is Lambda6) 6
            else if (any is Lambda7) 7
            else if (any is Lambda8) 8
            else if (any is Lambda9) 9
            else if (any is Lambda10) 10
            else if (any is Lambda11) 11
            else if (any is Lambda12) 12
            else if (any is Lambda13) 13
            else if (any is Lambda14) 14
            else if (any is Lambda15) 15
            else if (any is Lambda16) 16
            else if (any is Lambda17) 17
            else if (any is Lambda18) 18
            else if (any is Lambda19) 19
            else if (any is Lambda20) 20
            else if (any is Lambda21) 21
            else if (any is Lambda22) 22
            else -1) == arity)

        // The message is built from the runtime class name, or "null". Example: a String checked
        // for arity 2 gives "java.lang.String cannot be cast to kotlin.jvm.functions.Function2".
        @JvmStatic
        fun throwClassCastException(any: Any?, expectedType: String): Nothing {
            val className = any?.javaClass?.name ?: "null"
            val exception = ClassCastException("$className cannot be cast to $expectedType")
            CoreChecks.sanitizeStackTrace(exception, QrCodeHelper::class.java.name)
            throw exception
        }

        // Must run in the producer's own Job. It suspends until the channel closes, and then runs
        // block.
        @JvmStatic
        suspend fun awaitClose(scope: ProducerChannelScope, block: Lambda0) {
            if (coroutineContext[Job] !== scope) {
                Failures.illegalState("awaitClose() can only be invoked from the producer context")
                return
            }
            try {
                // The waiter resumes when the channel's close handler fires. getResult either
                // returns at once, if the channel has already closed, or suspends.
                suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                    val waiter = CancellableWaiter(1, uCont.intercepted())
                    waiter.initCancellability()
                    scope.channel.invokeOnClose { waiter.resume(Unit) }
                    waiter.getResult()
                }
            } finally {
                // Because block runs in finally, it also runs when the wait is cancelled or fails.
                block.invoke()
            }
        }

        // On API 28 and above the platform's own parameters are used. Below that they are rebuilt
        // from a copy of the view's paint, so later changes to the paint do not affect the result.
        @JvmStatic
        fun createTextDirectionParams(textView: AppCompatTextView): TextLayoutParams {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 28) {
                return TextLayoutParams(TextViewApi28.getTextMetricsParams(textView))
            }
            val textPaint = TextPaint(textView.paint)
            var textDir: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = TextViewApi23.getBreakStrategy(textView)
            val hyphenationFrequency = TextViewApi23.getHyphenationFrequency(textView)
            // Password fields are always laid out left to right.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                textDir = TextDirectionHeuristics.LTR
            } else if (sdk >= 28 && (textView.inputType and 0xf) == 3) {
                // Phone input follows the direction of the locale's digits.
                val directionality = Character.getDirectionality(
                    TextViewApi28.getDigitStrings(TextViewApi24.getDecimalFormatSymbols(textView.textLocale))[0].codePointAt(0)
                )
                textDir = if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                ) {
                    TextDirectionHeuristics.LTR
                } else {
                    TextDirectionHeuristics.RTL
                }
            } else {
                // For an inherited or unknown text direction, the choice falls back to
                // first-strong detection, with the default side taken from the view's layout
                // direction.
                var isRtl = false
                if (textView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    isRtl = true
                }
                textDir = when (textView.textDirection) {
                    View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
                    View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
                    View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
                    View.TEXT_DIRECTION_FIRST_STRONG_LTR -> TextDirectionHeuristics.FIRSTSTRONG_LTR
                    View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                    View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
                    else -> if (isRtl) TextDirectionHeuristics.FIRSTSTRONG_RTL else TextDirectionHeuristics.FIRSTSTRONG_LTR
                }
            }
            return TextLayoutParams(textPaint, textDir, breakStrategy, hyphenationFrequency)
        }

        @JvmStatic
        fun generationalId(spec: WorkSpec): WorkGenerationId {
            return WorkGenerationId(spec.id, spec.generation)
        }

        @JvmStatic
        fun isDebugLoggable(tag: String): Boolean {
            return isLoggable(Log.DEBUG, truncateLogTag(tag))
        }

        // Example: with logLevel DEBUG (3), an INFO (4) message passes at once. With logLevel
        // WARN, a DEBUG message passes only if Log.isLoggable allows that tag.
        @JvmStatic
        fun isLoggable(level: Int, tag: String): Boolean {
            return logLevel <= level || Log.isLoggable(tag, level)
        }

        // Compresses at JPEG quality 94. If compress reports failure, an IllegalStateException is
        // thrown.
        @JvmStatic
        fun encodeJpeg(bitmap: Bitmap): ByteArray {
            val stream = ByteArrayOutputStream()
            val bytes = try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 94, stream)) {
                    throw IllegalStateException("Check failed.")
                }
                stream.toByteArray()
            } catch (e: Throwable) {
                // On failure the stream is closed with the original error kept as primary, and any
                // close error is attached as suppressed.
                try {
                    throw e
                } finally {
                    closeFinally(stream, e)
                }
            }
            // On success the stream is closed only after its bytes have been copied out.
            stream.close()
            return bytes
        }

        @JvmStatic
        fun applyParentHint(info: EditorInfo, connection: InputConnection?, view: TextView) {
            if (connection != null && info.hintText == null) {
                // Walks up the view hierarchy; no parent here supplies a hint.
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        // Below API 28 the top padding is set so that the first baseline lands at the requested
        // distance. Example: a font top of -30 and a request of 40 give top padding 10. Requests
        // not larger than the font's own top leave the padding unchanged.
        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
            ArgumentChecks.requireNonNegative(firstBaselineToTopHeight)
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewApi28.setFirstBaselineToTopHeight(textView, firstBaselineToTopHeight)
                return
            }
            val fontMetrics = textView.paint.fontMetricsInt
            val fontMetricsTop = if (textView.includeFontPadding) fontMetrics.top else fontMetrics.ascent
            // includeFontPadding decides whether top or ascent counts as the text's upper edge,
            // matching how TextView measures.
            if (firstBaselineToTopHeight > Math.abs(fontMetricsTop)) {
                textView.setPadding(
                    textView.paddingLeft,
                    firstBaselineToTopHeight + fontMetricsTop,
                    textView.paddingRight,
                    textView.paddingBottom
                )
            }
        }

        // Same idea at the bottom, with no SDK branch. Example: a descent of 8 and a request of 20
        // give bottom padding 12. Smaller requests change nothing.
        @JvmStatic
        fun setLastBaselineToBottomHeight(textView: TextView, lastBaselineToBottomHeight: Int) {
            ArgumentChecks.requireNonNegative(lastBaselineToBottomHeight)
            val fontMetrics = textView.paint.fontMetricsInt
            val fontMetricsBottom = if (textView.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
            if (lastBaselineToBottomHeight > Math.abs(fontMetricsBottom)) {
                textView.setPadding(
                    textView.paddingLeft,
                    textView.paddingTop,
                    textView.paddingRight,
                    lastBaselineToBottomHeight - fontMetricsBottom
                )
            }
        }

        // Adds the difference as extra spacing with multiplier 1. Example: a font height of 19 and
        // a line height of 24 add 5 px per line. An equal height leaves the spacing untouched.
        @JvmStatic
        fun setLineHeight(textView: TextView, lineHeight: Int) {
            ArgumentChecks.requireNonNegative(lineHeight)
            val fontHeight = textView.paint.getFontMetricsInt(null)
            if (lineHeight != fontHeight) {
                textView.setLineSpacing((lineHeight - fontHeight).toFloat(), 1.0f)
            }
        }

        // On API 25 and below, a 30-character tag keeps its first 23 characters. From API 26 on,
        // tags pass through unchanged.
        @JvmStatic
        fun truncateLogTag(tag: String): String {
            // Older releases reject tags longer than 23 characters.
            return if (Build.VERSION.SDK_INT <= 25 && 23 < tag.length) tag.substring(0, 23) else tag
        }

        // Returns null when no error-corrected code is found. Otherwise it returns a 1568x1120
        // JPEG with the full photo and up to three enlarged code regions.
        @JvmStatic
        fun composeCorrectedPhoto(bytes: ByteArray): ByteArray? {
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            if (bitmap == null) {
                Failures.illegalState("Required value was null.")
                return null
            }
            try {
                // Regions are searched before the sheet is allocated, so a photo without
                // qualifying codes costs no second bitmap.
                val regions = findCorrectedCodeRegions(bitmap)
                if (regions.isEmpty()) {
                    return null
                }
                val sheet = Bitmap.createBitmap(1568, 1120, Bitmap.Config.ARGB_8888)
                try {
                    // Whole photo on the left, enlarged code regions stacked on the right.
                    val canvas = Canvas(sheet)
                    // Flags 3 combine anti-aliasing and bitmap filtering for smoother scaled
                    // drawing. The background is filled with -1, which is opaque white.
                    val paint = Paint(3)
                    paint.textSize = 22.0f
                    canvas.drawColor(-1)
                    canvas.drawText("Corrected photo", 16.0f, 29.0f, paint)
                    canvas.drawText("Detail from the same photo", 1068.0f, 29.0f, paint)
                    val source = Rect(0, 0, bitmap.width, bitmap.height)
                    canvas.drawBitmap(bitmap, source, fitRectInside(source, Rect(16, 36, 1052, 1114)), paint)
                    // The 1078 px column is split evenly. Example: with three regions each slot is
                    // 359 px high, with tops at 36, 395 and 754, and each image is fitted into its
                    // slot height minus 8 px to leave a gap.
                    val slotHeight = 1078 / regions.size
                    regions.forEachIndexed { index, region ->
                        val top = index * slotHeight + 36
                        canvas.drawBitmap(bitmap, region, fitRectInside(region, Rect(1068, top, 1552, top + slotHeight - 8)), paint)
                    }
                    return encodeJpeg(sheet)
                } finally {
                    sheet.recycle()
                }
            } finally {
                // Both bitmaps are recycled on every path, including when encoding throws.
                bitmap.recycle()
            }
        }

        // Wraps only on API 26–27, and only a non-null callback that is not already wrapped, so
        // repeated calls never nest wrappers.
        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, textView: TextView): ActionMode.Callback? {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 26 && sdk <= 27 && callback !is ActionModeCallbackWrapper && callback != null) {
                return ActionModeCallbackWrapper(callback, textView)
            }
            return callback
        }

        // Both counts must be non-negative. With no buffer at all, only SUSPEND is accepted.
        // Invalid input is reported through the failure helpers, and null is returned after them.
        @JvmStatic
        fun createSharedFlow(replay: Int, extraBufferCapacity: Int, onBufferOverflow: BufferOverflow): SharedFlowBuffer? {
            if (replay >= 0) {
                if (extraBufferCapacity >= 0) {
                    if (replay <= 0 && extraBufferCapacity <= 0 && onBufferOverflow != BufferOverflow.SUSPEND) {
                        ValueFailures.reject(
                            onBufferOverflow,
                            "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy "
                        )
                        return null
                    }
                    // A sum that overflows Int is clamped. Example: replay 1 plus extra
                    // Int.MAX_VALUE wraps negative, so the capacity becomes Int.MAX_VALUE.
                    val total = extraBufferCapacity + replay
                    val bufferCapacity = if (total < 0) Int.MAX_VALUE else total
                    return SharedFlowBuffer(replay, bufferCapacity, onBufferOverflow)
                }
                Failures.requirementFailed(Messages.withValue(extraBufferCapacity, "extraBufferCapacity cannot be negative, but was "))
                return null
            }
            Failures.requirementFailed(Messages.withValue(replay, "replay cannot be negative, but was "))
            return null
        }

        // Mask bit 1 zeroes replay, bit 2 zeroes the extra capacity, and bit 4 selects SUSPEND.
        // Example: mask 7 gives (0, 0, SUSPEND). Without bit 4 the policy is DROP_OLDEST.
        @JvmStatic
        fun createSharedFlowWithDefaults(replay: Int, extraBufferCapacity: Int, defaultsMask: Int): SharedFlowBuffer? {
            return createSharedFlow(
                if ((defaultsMask and 1) != 0) 0 else replay,
                if ((defaultsMask and 2) != 0) 0 else extraBufferCapacity,
                if ((defaultsMask and 4) != 0) BufferOverflow.SUSPEND else BufferOverflow.DROP_OLDEST
            )
        }

        // Example: in an 8-slot buffer, index 13 maps to 13 and 7 = 5.
        @JvmStatic
        fun setBufferAt(buffer: Array<Any?>, index: Long, value: Any?) {
            // The buffer size is a power of two, so the mask wraps the index.
            buffer[index.toInt() and (buffer.size - 1)] = value
        }

        // Each option's token is used as the request key. A key the builder rejects is logged and
        // skipped, and the remaining options are still applied.
        @JvmStatic
        fun applyCaptureParameters(builder: CaptureRequest.Builder, options: CaptureOptions) {
            val bundle = Camera2Options.from(options).build()
            for (option in bundle.listOptions()) {
                @Suppress("UNCHECKED_CAST")
                val key = option.token as CaptureRequest.Key<Any?>
                try {
                    builder.set(key, bundle.retrieveOption(option))
                } catch (e: IllegalArgumentException) {
                    logError("Camera2CaptureRequestBuilder", "CaptureRequest.Key is not supported: $key")
                }
            }
        }

        // Collections carrying the read-only mapped marker but not the mutable-set marker are
        // rejected up front. A cast failure is rethrown after its stack trace is passed to
        // sanitizeStackTrace.
        @JvmStatic
        fun asMutableSet(obj: Any?): Set<Any?>? {
            if (obj is MappedCollectionMarker && obj !is MutableSetMarker) {
                throwClassCastException(obj, "kotlin.collections.MutableSet")
            }
            try {
                @Suppress("UNCHECKED_CAST")
                return obj as Set<Any?>?
            } catch (e: ClassCastException) {
                CoreChecks.sanitizeStackTrace(e, QrCodeHelper::class.java.name)
                throw e
            }
        }

        // Returns null for a missing device or when there are no output surfaces. Every config
        // surface must have a configured Surface, or the request is abandoned.
        @JvmStatic
        @Throws(CameraAccessException::class)
        fun createCaptureRequest(
            captureConfig: CaptureConfig,
            device: CameraDevice?,
            configuredSurfaceMap: HashMap<SurfaceHandle, Surface>,
            usePreviewTemplate: Boolean,
            quirks: ObjectMirror
        ): CaptureRequest? {
            var stabilizationMode: Int? = null
            if (device == null) {
                return null
            }
            val surfaces = captureConfig.surfaces
            val templateType = captureConfig.templateType
            val options = captureConfig.implementationOptions
            val optionMap = options.optionMap
            val deferrableSurfaces = Collections.unmodifiableList(surfaces)
            val targets = ArrayList<Surface>()
            // All surfaces are resolved before the builder is created, so a missing one aborts
            // without building anything.
            for (deferrable in deferrableSurfaces) {
                val surface = configuredSurfaceMap[deferrable]
                if (surface == null) {
                    Failures.illegalArgument("DeferrableSurface not in configuredSurfaceMap")
                    return null
                }
                targets.add(surface)
            }
            if (targets.isEmpty()) {
                return null
            }
            val cameraResult = captureConfig.cameraCaptureResult
            val builder: CaptureRequest.Builder
            // Template 5 (zero shutter lag) becomes a reprocess request when a total capture
            // result is available. Otherwise it falls back to the preview template (1) or the
            // still-capture template (2).
            if (templateType == 5 && cameraResult != null && cameraResult.getCaptureResult() is TotalCaptureResult) {
                logDebug("Camera2CaptureRequestBuilder", "createReprocessCaptureRequest")
                builder = device.createReprocessCaptureRequest(cameraResult.getCaptureResult() as TotalCaptureResult)
            } else {
                logDebug("Camera2CaptureRequestBuilder", "createCaptureRequest")
                builder = if (templateType == 5) {
                    device.createCaptureRequest(if (usePreviewTemplate) 1 else 2)
                } else {
                    device.createCaptureRequest(templateType)
                }
            }
            applyCaptureIntent(builder, templateType, quirks)
            applyAeFpsRange(captureConfig, builder)
            // Either mode equal to 1 turns stabilization off (0). Preview mode 2 selects preview
            // stabilization (2), and video mode 2 selects on (1). In any other case the key is
            // left at the template default, and the log then shows null.
            if (captureConfig.previewStabilizationMode != 1 && captureConfig.videoStabilizationMode != 1) {
                if (captureConfig.previewStabilizationMode == 2) {
                    stabilizationMode = 2
                } else if (captureConfig.videoStabilizationMode == 2) {
                    stabilizationMode = 1
                }
            } else {
                stabilizationMode = 0
            }
            if (stabilizationMode != null) {
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, stabilizationMode)
            }
            logDebug("Camera2CaptureRequestBuilder", "applyVideoStabilization: mode = $stabilizationMode")
            val rotationOption = CaptureConfig.OPTION_ROTATION
            if (optionMap.containsKey(rotationOption)) {
                builder.set(CaptureRequest.JPEG_ORIENTATION, options.retrieveOption(rotationOption) as Int?)
            }
            val qualityOption = CaptureConfig.OPTION_JPEG_QUALITY
            if (optionMap.containsKey(qualityOption)) {
                // The quality option is an Int but the request key takes a Byte, so it is
                // narrowed.
                builder.set(CaptureRequest.JPEG_QUALITY, (options.retrieveOption(qualityOption) as Int).toByte())
            }
            // Applied after the explicit settings, so an implementation option for the same key
            // overrides them.
            applyCaptureParameters(builder, options)
            for (surface in targets) {
                builder.addTarget(surface)
            }
            // The config's tag travels with the request and can be read back from capture results.
            builder.setTag(captureConfig.tag)
            return builder.build()
        }

        // With no pending cause, a close failure propagates. With a cause, a close failure is
        // attached to it as suppressed so the original error stays primary.
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                    return
                }
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        // Finds QR codes with ZXing's multi-detector and returns bounding boxes, clamped to the
        // bitmap, for at most three codes whose decoding corrected at least one error.
        @JvmStatic
        fun findCorrectedCodeRegions(bitmap: Bitmap): List<Rect> {
            val width = bitmap.width
            val pixels = IntArray(bitmap.height * width)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            // If no code is detected at all, the result is empty.
            val results: Array<DetectorResult> = try {
                val blackMatrix = HybridBinarizer(source).blackMatrix
                val detector = MultiDetector(blackMatrix)
                val hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, true)
                detector.detectMulti(hints)
            } catch (e: NotFoundException) {
                return emptyList()
            }
            val decoder = Decoder()
            val regions = ArrayList<Rect>()
            for (result in results) {
                // A code that fails its checksum or format check is skipped instead of aborting
                // the scan.
                val decoded = try {
                    decoder.decode(result.bits)
                } catch (e: ChecksumException) {
                    null
                } catch (e: FormatException) {
                    null
                }
                var region: Rect? = null
                // Only codes that needed error correction are kept.
                if (decoded != null && (decoded.errorsCorrected ?: 0) != 0) {
                    val points = result.points
                    val start = points[0]
                    val corner = points[1]
                    val end = points[2]
                    // About 7.5 modules of margin around the finder pattern centres.
                    val margin = max(
                        Math.hypot((end.x - corner.x).toDouble(), (end.y - corner.y).toDouble()).toFloat(),
                        Math.hypot((start.x - corner.x).toDouble(), (start.y - corner.y).toDouble()).toFloat()
                    ) * 7.5f / (result.bits.width - 7)
                    // The second point is the corner shared by the other two, so completing the
                    // parallelogram gives the fourth corner. Example: the margin for a 25-module
                    // code whose finder centres are 180 px apart is 180 × 7.5 / 18 = 75 px.
                    val fourthX = end.x + start.x - corner.x
                    val fourthY = end.y + start.y - corner.y
                    // Edges are clamped to the bitmap, and a box that collapses to empty after
                    // clamping is dropped.
                    val left = (minOf(corner.x, end.x, start.x, fourthX) - margin).roundToInt().coerceAtLeast(0)
                    val top = (minOf(corner.y, end.y, start.y, fourthY) - margin).roundToInt().coerceAtLeast(0)
                    val right = (maxOf(corner.x, end.x, start.x, fourthX) + margin).roundToInt().coerceAtMost(bitmap.width)
                    val bottom = (maxOf(corner.y, end.y, start.y, fourthY) + margin).roundToInt().coerceAtMost(bitmap.height)
                    val candidate = Rect(left, top, right, bottom)
                    if (!candidate.isEmpty()) {
                        region = candidate
                    }
                }
                if (region != null) {
                    regions.add(region)
                }
            }
            // Only the first three qualifying regions in detector order are kept, matching the
            // slots on the composed sheet.
            return regions.take(3)
        }

        // Returns the drawable's own bitmap when it can be reused. Otherwise it renders into a new
        // bitmap sized by BitmapSizing.
        @JvmStatic
        fun drawableToBitmap(
            drawable: Drawable,
            config: Bitmap.Config?,
            size: TargetSize,
            scale: ScaleMode,
            allowInexactSize: Boolean
        ): Bitmap {
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                // A null or hardware config counts as ARGB_8888 here. Reuse needs the same config,
                // and then either inexact sizes are allowed or the size multiplier is exactly 1.0.
                if (bitmap.config == (if (config != null && !BitmapSizing.isHardware(config)) config else Bitmap.Config.ARGB_8888)) {
                    if (allowInexactSize) {
                        return bitmap
                    }
                    val original = TargetSize.ORIGINAL
                    if (BitmapSizing.computeSizeMultiplier(
                            bitmap.width,
                            bitmap.height,
                            if (size == original) bitmap.width else SizeUtils.toPx(size.width, scale),
                            if (size == original) bitmap.height else SizeUtils.toPx(size.height, scale),
                            scale
                        ) == 1.0
                    ) {
                        return bitmap
                    }
                }
            }
            // mutate lets the bounds be changed without touching state shared with other copies of
            // the drawable.
            val mutated = drawable.mutate()
            @Suppress("UNUSED_VARIABLE")
            val validConfigs = SizeUtils.VALID_CONFIGS
            var width = (mutated as? BitmapDrawable)?.bitmap?.width ?: mutated.intrinsicWidth
            // A drawable with no intrinsic size, for example one reporting -1, is drawn at 512 px
            // on that side.
            if (width <= 0) {
                width = 512
            }
            var height = (mutated as? BitmapDrawable)?.bitmap?.height ?: mutated.intrinsicHeight
            if (height <= 0) {
                height = 512
            }
            val original = TargetSize.ORIGINAL
            // Example: a 100x50 source with a multiplier of 2.0 becomes a 200x100 bitmap.
            val multiplier = BitmapSizing.computeSizeMultiplier(
                width,
                height,
                if (size == original) width else SizeUtils.toPx(size.width, scale),
                if (size == original) height else SizeUtils.toPx(size.height, scale),
                scale
            )
            val bitmapWidth = (width * multiplier).roundToInt()
            val bitmapHeight = (multiplier * height).roundToInt()
            val result = Bitmap.createBitmap(
                bitmapWidth,
                bitmapHeight,
                if (config == null || BitmapSizing.isHardware(config)) Bitmap.Config.ARGB_8888 else config
            )
            // The bounds are saved and put back after drawing, so the drawable's own bounds are
            // unchanged afterwards.
            val bounds = mutated.bounds
            val left = bounds.left
            val top = bounds.top
            val right = bounds.right
            val bottom = bounds.bottom
            mutated.setBounds(0, 0, bitmapWidth, bitmapHeight)
            mutated.draw(Canvas(result))
            mutated.setBounds(left, top, right, bottom)
            return result
        }

        // Returns the file's bytes unchanged when its longest side is at most 1568 px. Otherwise
        // it returns a JPEG scaled down to 1568 px on that side, together with an orientation
        // flag.
        @JvmStatic
        fun prepareUploadImage(file: File): PreparedImage? {
            val options = BitmapFactory.Options()
            // The first decode reads only the dimensions, so no pixels are loaded just to decide.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            val longestSide = max(options.outWidth, options.outHeight)
            if (options.outWidth > 0 && options.outHeight > 0) {
                // A square image counts as portrait.
                val isPortrait = options.outWidth <= options.outHeight
                if (longestSide <= 1568) {
                    return PreparedImage(file.readBytes(), isPortrait)
                }
                val original = BitmapFactory.decodeFile(file.path)
                if (original == null) {
                    Failures.illegalState("Required value was null.")
                    return null
                }
                try {
                    // Example: 4032x3024 gives a ratio of 1568/4032 ≈ 0.389, so the image becomes
                    // 1568x1176.
                    val ratio = 1568.0 / longestSide
                    val scaled = Bitmap.createScaledBitmap(
                        original,
                        (original.width * ratio).roundToInt(),
                        (original.height * ratio).roundToInt(),
                        true
                    )
                    try {
                        return PreparedImage(encodeJpeg(scaled), isPortrait)
                    } finally {
                        // createScaledBitmap may return the same instance, and recycling it here
                        // too would recycle the original twice.
                        if (scaled !== original) {
                            scaled.recycle()
                        }
                    }
                } finally {
                    original.recycle()
                }
            }
            // Reached when bounds decoding yields no positive width and height, for example when
            // the file is not a decodable image.
            Failures.illegalState("Check failed.")
            return null
        }

        @JvmStatic
        fun createImageReader(width: Int, height: Int, format: Int, maxImages: Int): ImageReaderWrapper {
            val reader = ImageReader.newInstance(width, height, format, maxImages)
            return ImageReaderWrapper(reader)
        }

        // Searches each child subtree in order and returns the first match. The view itself is
        // never matched, and a non-group returns null.
        @JvmStatic
        fun findViewInChildren(id: Int, view: View): View? {
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    val found = view.getChildAt(index).findViewById<View>(id)
                    if (found != null) {
                        return found
                    }
                }
            }
            return null
        }

        // The three values go into the map under fixed keys. Null app or request ids are passed on
        // as they are.
        @JvmStatic
        fun signRequest(appId: String?, secret: String, requestId: String?, timestamp: String): String {
            return RequestSigner.sign(secret, mapOf("appid" to appId, "timestamp" to timestamp, "requestid" to requestId))
        }
    }
}
