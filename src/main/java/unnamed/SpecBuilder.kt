/*
 * Collects static helpers in the companion of an abstract Attachable base: OpenGL texture-matrix
 * transforms, little-endian and zlib byte I/O, immutable collection copies, Parcel and Bundle
 * state, parent-activity navigation, press animations and a recording stop sequence. The helpers
 * are mostly independent and stateless; readLittleEndian builds on readBytes, writeUInt16 on
 * writeLittleEndian, and the parent-intent helpers all resolve names through
 * getParentActivityName. Shared state is limited to the companion fields, of which ensureInstance
 * fills instance lazily. stopRecording works against the recording controller's own lock, mutex,
 * resource map and state flows, so its steps must stay in order.
 */
package unnamed

import android.animation.AnimatorSet
import androidx.lifecycle.SavedStateHandle
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.opengl.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.facebook.imagepipeline.platform.PreverificationHelper
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.coroutines.Continuation
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers

abstract class SpecBuilder : Attachable {
    /**
     * On API 26 and above a PreverificationHelper is constructed and immediately discarded. When
     * text is a Cancellable, view must be non-null; otherwise checkNotNull throws
     * IllegalStateException before the object is used.
     */
    constructor(text: ParentHost?, view: ContentHelper?) {
        if (Build.VERSION.SDK_INT >= 26) {
            PreverificationHelper()
        }
        if (text is Cancellable) {
            checkNotNull(view)
        }
    }

    constructor()

    constructor(variant: Int) : this()

    companion object {
        @JvmField
        var executor: ExecutorService? = null

        @JvmField
        var flag: Boolean = false

        // Written only by ensureInstance, which creates it when it is still null.
        @JvmField
        @Volatile
        var instance: ShapeBase? = null

        @JvmField
        val lock: Any = Any()

        @JvmField
        val stateLock: Any = Any()

        // OpenGL's Matrix functions post-multiply, so points are shifted by -0.5, rotated about
        // the z axis, then shifted back. The result is a rotation about (0.5, 0.5), the centre of
        // the unit texture square, not about the origin.
        @JvmStatic
        fun rotateAroundCenter(array: FloatArray, angle: Float) {
            Matrix.translateM(array, 0, 0.5f, 0.5f, 0.0f)
            Matrix.rotateM(array, 0, angle, 0.0f, 0.0f, 1.0f)
            Matrix.translateM(array, 0, -0.5f, -0.5f, 0.0f)
        }

        // Mirrors texture coordinates about the line y = 0.5, so y becomes 1 - y. For example, 0.2
        // shifts to -0.3, flips to 0.3 and shifts back to 0.8, while x is left unchanged.
        @JvmStatic
        fun flipVertically(array: FloatArray) {
            Matrix.translateM(array, 0, 0.0f, 0.5f, 0.0f)
            Matrix.scaleM(array, 0, 1.0f, -1.0f, 1.0f)
            Matrix.translateM(array, 0, -0.0f, -0.5f, 0.0f)
        }

        // A single read may return fewer bytes than requested, so the loop keeps reading into the
        // remaining tail of the buffer. When length is 0, no read happens and an empty array comes
        // back.
        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(inputStream: InputStream, length: Int): ByteArray? {
            val buffer = ByteArray(length)
            var totalBytesRead = 0
            while (totalBytesRead < length) {
                val bytesRead = inputStream.read(buffer, totalBytesRead, length - totalBytesRead)
                // A negative count means end of stream before length bytes arrived. The shortfall
                // goes to Logger2.fail and the caller gets null rather than a partly filled array.
                if (bytesRead < 0) {
                    Logger2.fail(
                        HashUtils.concatNumber(length, "Not enough bytes to read: ")
                    )
                    return null
                }
                totalBytesRead += bytesRead
            }
            return buffer
        }

        // Decompresses exactly compressedDataSize input bytes into an array of fixed size
        // uncompressedDataSize. It throws IllegalStateException if the stream ends early, the data
        // is malformed, the byte count differs, or the zlib stream is incomplete.
        @JvmStatic
        @Throws(IOException::class)
        fun inflateBytes(stream: FileInputStream, compressedDataSize: Int, uncompressedDataSize: Int): ByteArray {
            val inflater = Inflater()
            try {
                val decompressedData = ByteArray(uncompressedDataSize)
                val buffer = ByteArray(2048)
                var totalBytesRead = 0
                var totalDecompressedBytes = 0
                // Stops once the zlib stream ends, a preset dictionary is needed, or the expected
                // number of compressed bytes has been consumed.
                while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < compressedDataSize) {
                    val bytesRead = stream.read(buffer)
                    if (bytesRead < 0) {
                        throw IllegalStateException(
                            "Invalid zip data. Stream ended after $totalBytesRead bytes. Expected $compressedDataSize bytes"
                        )
                    }
                    inflater.setInput(buffer, 0, bytesRead)
                    try {
                        // The output length passed is the space still left, so inflate never
                        // writes past uncompressedDataSize. Each call appends at the current
                        // offset.
                        totalDecompressedBytes += inflater.inflate(decompressedData, totalDecompressedBytes, uncompressedDataSize - totalDecompressedBytes)
                        totalBytesRead += bytesRead
                    } catch (exception: DataFormatException) {
                        // DataFormatException is rewrapped so every decompression failure surfaces
                        // as IllegalStateException.
                        throw IllegalStateException(exception.message)
                    }
                }
                check(totalBytesRead == compressedDataSize) { "Didn't read enough bytes during decompression. expected=$compressedDataSize actual=$totalBytesRead" }
                check(inflater.finished()) { "Inflater did not finish" }
                return decompressedData
            } finally {
                // end releases the inflater's native zlib memory on both success and failure.
                inflater.end()
            }
        }

        // Assembles up to 8 bytes, least significant first. For example, bytes 0x34, 0x12 give
        // 0x34 + (0x12 shl 8) = 0x1234 = 4660. The mask 255 keeps bytes above 0x7F from
        // sign-extending, and a short stream makes the !! on readBytes's null result throw.
        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndian(inputStream: InputStream, length: Int): Long {
            val bytes = readBytes(inputStream, length)
            var value = 0L
            for (i in 0 until length) {
                value += ((bytes!![i].toInt() and 255).toLong() shl (8 * i))
            }
            return value
        }

        // Returns Reject unless resultHolder yields a request that matches pageRequest. For a
        // match, ordinals 1 and 3 give RetryHandshake when the ids differ and Reject when they are
        // equal, ordinal 5 gives ReconnectLater, and any other ordinal gives Reject.
        @JvmStatic
        suspend fun evaluateHandshake(
            pageRequest: PageRequest,
            resultHolder: CallableAdapter,
            lockHolder: ReferenceInvoker
        ): HandshakeResult {
            val handshakeMode = lockHolder.invoke(pageRequest) as HandshakeMode
            val lockData: PageRequest? = (resultHolder.invoke() as PageRequest?)?.let { checkedToken ->
                checkedToken.takeIf { it.matches(pageRequest) }
            }
            return if (lockData != null) {
                when (handshakeMode.ordinal) {
                    1, 3 -> if (lockData.id != pageRequest.id) {
                        HandshakeResult.RetryHandshake
                    } else {
                        HandshakeResult.Reject
                    }

                    5 -> HandshakeResult.ReconnectLater
                    else -> HandshakeResult.Reject
                }
            } else {
                HandshakeResult.Reject
            }
        }

        // Does nothing unless the status is RECORDING or PAUSED and a session is present. It
        // builds the finalization, save and stop callbacks, takes ownership of the session, moves
        // the controller to FINALIZING, and hands the rest to a background coroutine.
        @JvmStatic
        fun stopRecording(
            coroutineScope: ImportSession,
            continuation: Function1<Any?, Any?>,
            mutex: RemoteAccessCoroutine,
            function2: Function2<Any?, Any?, Any?>
        ) {
            val applicationContext = coroutineScope.context
            val app = AppProvider.requireApp()
            val highlights = app.meetingHighlights
            val text = RecordingController.obtain(applicationContext, coroutineScope.key)
            val state = text.statusHolder.current.value
            if (state == RecordingState.RECORDING || state == RecordingState.PAUSED) {
                val sessionInfo = text.sessionInfo
                if (sessionInfo != null) {
                    val elapsedSeconds = (text.elapsedState.current.value as Number).toLong()
                    // A blank or null scope yields a null key; otherwise the key is
                    // "alwaysSmartCorrection." followed by the scope.
                    val correctionScope = CorrectionPreferences.scope.current.value as String?
                    val autoSmartCorrection = correctionScope
                        ?.takeIf { !TextChecks.isBlank(it) }
                        ?.let { "alwaysSmartCorrection.$it" }
                    val sharedPreferences = applicationContext.getSharedPreferences("recording", 0)
                    val saveAction = RecordingSaveAction(applicationContext, sessionInfo, function2, 16)
                    val finalizeBlock = BlockStatement(
                        autoSmartCorrection, mutex, sharedPreferences, applicationContext,
                        sessionInfo, elapsedSeconds, correctionScope, null
                    )
                    val sessionSaveAction = SessionSaveAction(applicationContext, sessionInfo, elapsedSeconds, continuation)
                    val stopCallback = StopCallback(applicationContext, sessionInfo, function2, coroutineScope, text, highlights, 1)
                    // With the recording flow already IDLE there is nothing to finalize, so only
                    // the stop callback runs.
                    if (text.recordingStateFlow.value == RecordingState.IDLE) {
                        stopCallback.invoke(null)
                        return
                    }
                    // A second stop arriving while the first is still finalizing returns here
                    // without any callback. This relies on FINALIZING being set below before the
                    // coroutine starts.
                    if (text.recordingStateFlow.value == RecordingState.FINALIZING) {
                        Logger4.shared.i("Ignore duplicate stop while recording is finalizing")
                        return
                    }
                    val activeSessionId = text.activeSession?.sessionId
                    // Ownership is taken under the tag "normal-save". A null owner means another
                    // holder already has the session, and the stop is then reported as
                    // STOP_FAILED.
                    val owner = if (activeSessionId != null) text.mutex.tryAcquire(activeSessionId, "normal-save") else null
                    if (activeSessionId != null && owner == null) {
                        Logger4.shared.e(
                            "Cannot finalize recording because session already has an owner, " +
                                "sessionId=$activeSessionId, owner=${text.mutex.owners[activeSessionId]}"
                        )
                        val errorCallback = text.onError
                        if (errorCallback != null) {
                            errorCallback.invoke(RecordingErrorCode.STOP_FAILED)
                        }
                        stopCallback.invoke(null)
                        return
                    }
                    if (activeSessionId != null && owner != null) {
                        // Register the finalization lease unless another stop already holds one for this session.
                        val lock = synchronized(text.lock) {
                            text.openResources.containsKey(activeSessionId).let { exists ->
                                if (!exists) {
                                    text.openResources[activeSessionId] = owner
                                }
                                !exists
                            }
                        }
                        // The mutex ownership just acquired is closed again so a lost race for the
                        // lease does not leave the session held.
                        if (!lock) {
                            owner.close()
                            Logger4.shared.e("Finalization lease already exists for sessionId=$activeSessionId")
                            text.onError?.invoke(RecordingErrorCode.STOP_FAILED)
                            stopCallback.invoke(null)
                            return
                        }
                    }
                    // The tick job is cancelled and chunking is flagged stopped before the state
                    // changes, so no further ticks or chunks run during finalization. When there
                    // is no active session id, no lease is taken and finalization still proceeds.
                    text.tickJob?.cancel(null)
                    text.tickJob = null
                    text.chunkingStopped.set(true)
                    text.recordingStateFlow.updateState(null, RecordingState.FINALIZING)
                    text.paused = false
                    val lockData = text.mediaProjectionHolder
                    // Finalization and saving run on the background context in the controller's
                    // scope; the lease registered above is keyed by activeSessionId.
                    CoroutineLauncher.launch(
                        text.scope,
                        Dispatchers.IO,
                        null,
                        BindingCoroutine(text, activeSessionId, finalizeBlock, sessionSaveAction, lockData, saveAction, stopCallback, null),
                        2
                    )
                }
            }
        }

        @JvmStatic
        fun createKey(value: Any?, key: String): Pair<String, Any?> {
            return Pair(key, value)
        }

        // Empty input returns a shared empty instance, one element returns a singleton, and larger
        // lists are copied into a new ArrayList first. Later changes to the caller's list
        // therefore never show through the result.
        @JvmStatic
        fun toImmutableList(values: List<Any?>): List<Any?> {
            return when (values.size) {
                0 -> EmptyLists.INSTANCE
                1 -> {
                    Collections.singletonList(CollectionUtils.first(values))
                }
                else -> {
                    Collections.unmodifiableList(ArrayList(values))
                }
            }
        }

        // Follows the same size cases as toImmutableList; the copy is a LinkedHashMap, so the
        // original iteration order is kept.
        @JvmStatic
        fun toImmutableMap(map: Map<Any?, Any?>): Map<Any?, Any?> {
            return when (map.size) {
                0 -> AnalyticsSource.INSTANCE
                1 -> {
                    val entry = CollectionUtils.firstElement(map.entries) as Map.Entry<*, *>
                    Collections.singletonMap(entry.key, entry.value)
                }
                else -> {
                    Collections.unmodifiableMap(LinkedHashMap(map))
                }
            }
        }

        // Writes kind, left, top, right, bottom in that order, and any reader must unparcel the
        // fields in the same order.
        @JvmStatic
        fun writeBounds(bounds: Bounds, out: Parcel) {
            out.writeInt(bounds.kind)
            out.writeFloat(bounds.left)
            out.writeFloat(bounds.top)
            out.writeFloat(bounds.right)
            out.writeFloat(bounds.bottom)
        }

        // Emits the lowest byteCount bytes of value, least significant first, and silently drops
        // the higher bytes. For example, 0x1234 with byteCount 2 writes 0x34, 0x12.
        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(stream: ByteArrayOutputStream, value: Long, byteCount: Int) {
            val bytes = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                bytes[i] = ((value shr 8 * i) and 0xffL).toByte()
            }
            stream.write(bytes)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeUInt16(stream: ByteArrayOutputStream, value: Int) {
            writeLittleEndian(stream, value.toLong(), 2)
        }

        // Sizes the pool at one less than the processor count, capped at 4, but never below 2.
        // Eight processors give min(7, 4) = 4 threads, and two processors give max(2, 1) = 2.
        @JvmStatic
        fun createExecutor(isDecoder: Boolean): ExecutorService {
            val threadFactory = WorkerThreadFactory(isDecoder)
            val processors = Runtime.getRuntime().availableProcessors()
            val coreCount = min(processors - 1, 4)
            val threadCount = max(2, coreCount)
            return Executors.newFixedThreadPool(threadCount, threadFactory)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun deflate(b: ByteArray): ByteArray {
            // Level 1 is Deflater.BEST_SPEED. Closing the stream through use finishes the
            // compressed output before toByteArray reads it.
            val deflater = Deflater(1)
            val byteArrayOutputStream = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(byteArrayOutputStream, deflater).use {
                    it.write(b)
                }
            } finally {
                // A stream does not end a Deflater it was handed, so end is called here to free
                // the native memory.
                deflater.end()
            }
            return byteArrayOutputStream.toByteArray()
        }

        // Without saved state the result is built from nestedDirectSource, or is empty when that
        // is null. Saved state must carry equally long "keys" and "values" lists, paired by index;
        // otherwise the failure is logged and null is returned.
        @JvmStatic
        fun restoreState(savedInstanceState: Bundle?, nestedDirectSource: Bundle?): SavedStateHandle? {
            if (savedInstanceState == null) {
                return if (nestedDirectSource == null) {
                    SavedStateHandle()
                } else {
                    val map: MutableMap<String, Any?> = HashMap()
                    for (key in nestedDirectSource.keySet()) {
                        @Suppress("DEPRECATION")
                        val value = nestedDirectSource[key]
                        map[key] = value
                    }
                    SavedStateHandle(map)
                }
            } else {
                // The Bundle needs this class loader to unparcel the stored values, which may be
                // of this app's own Parcelable types.
                savedInstanceState.classLoader = SavedStateHandle::class.java.classLoader!!
                @Suppress("DEPRECATION")
                val keys: ArrayList<*>? = savedInstanceState.getParcelableArrayList("keys")
                @Suppress("DEPRECATION")
                val values: ArrayList<*>? = savedInstanceState.getParcelableArrayList("values")
                return if (keys != null && values != null && keys.size == values.size) {
                    val map: MutableMap<String, Any?> = LinkedHashMap()
                    val size = keys.size
                    for (i in 0 until size) {
                        val key = keys[i] as String
                        val value = values[i]
                        map[key] = value
                    }
                    SavedStateHandle(map)
                } else {
                    Logger2.fail("Invalid bundle passed as restored state")
                    null
                }
            }
        }

        // Produces two sets that share the same PRIV plane source and colour space. They differ
        // only in the second plane's format, JPEG in the first set and JPEG_R in the second.
        @JvmStatic
        fun buildVariantSets(
            primaryRef: ImageSource2,
            auxRef: ImageSource2
        ): ArrayList<ImageVariantSet> {
            return ArrayList<ImageVariantSet>().apply {
                val colorSpace = ImageVariant.defaultColorSpace
                val primaryPlane = ImageFactory.create(OutputFormat.PRIV, primaryRef, colorSpace)
                val jpegPlane = ImageFactory.create(OutputFormat.JPEG, auxRef, colorSpace)
                add(ImageVariantSet(arrayOf(primaryPlane, jpegPlane)))
                val primaryPlane2 = ImageFactory.create(OutputFormat.PRIV, primaryRef, colorSpace)
                val jpegPlane2 = ImageFactory.create(OutputFormat.JPEG_R, auxRef, colorSpace)
                add(ImageVariantSet(arrayOf(primaryPlane2, jpegPlane2)))
            }
        }

        // A continuation that is not a ContinuationHolder always gets a fresh CancellableCont. A
        // holder's reusable instance is returned only if tryReset succeeds; otherwise a new one is
        // built.
        @JvmStatic
        fun getOrCreateCancellable(builder: Continuation<*>): CancellableCont {
            if (builder !is ContinuationHolder) {
                return CancellableCont(1, builder)
            }
            val currentContext = builder.claimReusable()
            return if (currentContext != null && currentContext.tryReset()) {
                currentContext
            } else {
                CancellableCont(2, builder)
            }
        }

        // The activity's own parentActivityIntent takes precedence over manifest lookup. A parent
        // that declares no parent of its own gets a main-activity intent, and any other parent
        // gets a plain component intent.
        @JvmStatic
        fun getParentActivityIntent(activity: HostActivity): Intent? {
            val parentIntent = activity.parentActivityIntent
            if (parentIntent != null) {
                return parentIntent
            }
            val activityName = try {
                getParentActivityName(activity, activity.getComponentName())
            } catch (e: PackageManager.NameNotFoundException) {
                throw IllegalArgumentException(e)
            }
            if (activityName == null) {
                return null
            }
            val parentActivity = ComponentName(activity, activityName)
            return try {
                if (getParentActivityName(activity, parentActivity) == null) {
                    Intent.makeMainActivity(parentActivity)
                } else {
                    Intent().setComponent(parentActivity)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '$activityName' in manifest")
                null
            }
        }

        // Resolves the parent in the package of componentName rather than the context's package.
        // Unlike getParentActivityIntent, it lets NameNotFoundException propagate to the caller.
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getParentIntentFor(context: HostActivity, componentName: ComponentName): Intent? {
            val parentName = getParentActivityName(context, componentName) ?: return null
            val parentComponent = ComponentName(componentName.packageName, parentName)
            return if (getParentActivityName(context, parentComponent) == null) {
                Intent.makeMainActivity(parentComponent)
            } else {
                Intent().setComponent(parentComponent)
            }
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getParentActivityName(context: Context, componentName: ComponentName): String? {
            // Which flag set is passed to getActivityInfo depends on the API level.
            val flags = if (Build.VERSION.SDK_INT >= 29) 269222528 else 787072
            val activityInfo = context.packageManager.getActivityInfo(componentName, flags)
            // The manifest's parentActivityName attribute wins; the meta-data entry is consulted
            // only when it is absent.
            activityInfo.parentActivityName?.let { parentName ->
                return parentName
            }
            val metaData = activityInfo.metaData ?: return null
            val activityName = metaData.getString("android.support.PARENT_ACTIVITY") ?: return null
            // A leading dot means the name is relative to the application package.
            return if (activityName[0] == '.') {
                "${context.packageName}$activityName"
            } else {
                activityName
            }
        }

        // createScaleAnimator, the press animation, stands in AndroidUtils2, the name its caller
        // uses (moved, lines kept).

        // The null check runs outside the lock and again inside a lock on the SpecBuilder class
        // object, where the assignment runs.
        @JvmStatic
        fun ensureInstance() {
            if (instance == null) {
                synchronized(SpecBuilder::class.java) {
                    if (instance == null) {
                        instance = ShapeBase()
                    }
                }
            }
        }
    }
}
