/*
 * Gathers many small, unrelated helpers in one class. Its state lives in three untyped slots,
 * primary, secondary and tertiary, whose contents are fixed by whichever constructor built the
 * instance, and that constructor is recorded in kind. Each method casts those slots to the types
 * it expects, so a method only works on an instance built by the matching constructor; on any
 * other instance a cast fails. The helpers allocate objects without running constructors, run
 * component initializers in dependency order, prepare image load options while tracking
 * connectivity, and find emoji sequences. Others measure layout widgets, build work requests and
 * multipart bodies, handle HTTP and permission callbacks, poll relay status, export files and shut
 * down a camera provider. The companion holds a lazily created shared instance and helpers that
 * keep no state.
 */
package unnamed
import androidx.camera.core.impl.utils.Threads
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.activity.result.ActivityResultLauncher
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import ai.brironex.MainActivity
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.app.Activity
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.Trace
import android.text.Editable
import android.text.Selection
import android.view.KeyEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.pdf.view.PdfFormFillingState
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.impl.model.WorkSpec
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Implements many callback and provider interfaces at once. Each override casts the slots to the
 * types that one particular constructor stored. onFailure, onSuccess, onDenied and onGranted also
 * branch on kind, so an instance only answers the calls that match how it was built.
 */
class TaggedHelper : FutureCallbackHandler, ObservableState, CompleterResolver, ContentInfoSource,
    InstanceConstructor, ConnectivityObserver, Callback, OnPermissionCallback, SaveTargetCallback {

    /**
     * Set once by every constructor. Most constructors fix the value; the generic constructors
     * take it from the caller. The branching callbacks test only 17 and 23, and any other value
     * takes their default branch.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped slot whose content depends on the constructor. Examples are the target Class for
     * kind 6, the initializer set for kind 0, and the WorkSpec
     * that build() replaces.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second untyped slot. Examples are the InstanceAllocator for kind 6, the map of created
     * components, the observer-to-executor map, the multipart boundary bytes, and the UUID that
     * build() renews.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third untyped slot. Examples are the Type named in the construct() error message, the
     * application Context, the multipart part list, and the result callback that onResponse and
     * onFailure(call, e) invoke.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Kind 6 prepares construct() to create instances of c without running any of c's
     * constructors. The type argument is kept only for the error message.
     */
    constructor(type: Type, c: Class<*>) {
        kind = 6
        primary = c
        tertiary = type
        // Tries each way of allocating an instance without calling a constructor, in order.
        val allocator: InstanceAllocator = try {
            // First choice: the singleton in the static field theUnsafe, reached by reflection,
            // supplies allocateInstance(Class). Any exception here, including a missing class,
            // moves on to the next way.
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val declaredField: Field = unsafeClass.getDeclaredField("theUnsafe")
            declaredField.isAccessible = true
            val unsafe = declaredField.get(null)
            val method: Method = unsafeClass.getMethod("allocateInstance", Class::class.java)
            UnsafeInstanceAllocator(method, unsafe)
        } catch (e: Exception) {
            try {
                val getConstructorId: Method =
                    ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
                getConstructorId.isAccessible = true
                // Second choice: getConstructorId is called once with Object. That id is handed to
                // the allocator together with the reflective newInstance(Class, int), so every
                // later construct() call reuses both.
                val constructorId = getConstructorId.invoke(null, Any::class.java) as Int
                val newInstance: Method =
                    ObjectStreamClass::class.java.getDeclaredMethod("newInstance", Class::class.java, Integer.TYPE)
                newInstance.isAccessible = true
                StreamClassAllocator(constructorId, newInstance)
            } catch (e1: Exception) {
                // Third choice: ObjectInputStream's declared newInstance that takes two Class
                // arguments.
                try {
                    val newInstance: Method = ObjectInputStream::class.java.getDeclaredMethod(
                        "newInstance",
                        Class::class.java,
                        Class::class.java
                    )
                    newInstance.isAccessible = true
                    InputStreamAllocator(newInstance)
                } catch (e2: Exception) {
                    // When all three lookups fail, UnavailableAllocator is kept. construct() wraps
                    // any exception it raises in a RuntimeException.
                    UnavailableAllocator()
                }
            }
        }
        // The allocator is chosen once per instance, so construct() never repeats this reflection.
        secondary = allocator
    }

    /**
     * Kind 8 keeps the given context as it is, with SelectorFactory(8) in primary. Kind 15 keeps
     * the application context with RequestSupport.DEFAULT_OPTIONS and a LoaderDefaults. Every
     * other kind, including the 0 used by getInstance, keeps the application context with an empty
     * set and map that discoverInitializers and initializeComponent fill.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        if (kind != 8) {
            if (kind != 15) {
                // The application context is stored rather than the passed one, so the instance
                // does not keep a particular Activity or Service alive.
                this.tertiary = context.getApplicationContext()
                this.primary = HashSet<Any?>()
                this.secondary = HashMap<Any?, Any?>()
            } else {
                this.tertiary = context.getApplicationContext()
                this.secondary = RequestSupport.DEFAULT_OPTIONS
                this.primary = LoaderDefaults()
            }
        } else {
            this.primary = SelectorFactory(8)
            this.tertiary = context
        }
    }

    /**
     * Kind 20 sets up a multipart body builder. Every other kind gets an ObserverState and the
     * observer-to-executor map that addObserver and removeObserver share.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind != 20) {
            this.primary = ObserverState()
            this.secondary = HashMap<Any?, Any?>()
        } else {
            // The boundary is a random UUID string, which makes a clash with part content
            // unlikely, stored as UTF-8 bytes. The type stays MultipartTypes.MIXED until
            // setMultipartType replaces it, and tertiary collects the parts that addFormField
            // appends.
            val boundary = UUID.randomUUID().toString()
            this.secondary = Bytes.fromUtf8(boundary)
            this.primary = MultipartTypes.MIXED
            this.tertiary = ArrayList<Any?>()
        }
    }

    constructor(
        owner: CallbackOwner,
        view: View
    ) {
        kind = 19
        // API 34 and up gets Api34Callbacks and API 33 gets Api33Callbacks. Older releases store
        // null, so code reading secondary must accept null there.
        secondary = if (Build.VERSION.SDK_INT >= 34) Api34Callbacks() else if (Build.VERSION.SDK_INT >= 33) Api33Callbacks() else null
        primary = owner
        tertiary = view
    }

    constructor(
        c: Class<*>
    ) {
        // Kind 22 is a work request builder. It holds a fresh random id, a WorkSpec keyed by that
        // id and the worker class name, and a tag set that starts with the class name; the
        // LinkedHashSet keeps insertion order and ignores duplicate tags.
        kind = 22
        secondary = UUID.randomUUID()
        primary = WorkSpec(Objects.requireNonNull((secondary as UUID).toString()), c.getName())
        val tags = linkedSetOf(c.getName())
        tertiary = tags
    }

    constructor(
        source: PdfDocumentSource,
        state: PdfFormFillingState,
        errors: ErrorFlow
    ) {
        // Kind 13 holds what loadFormWidgets needs: the document source, the form state whose
        // per-page widget array it fills, and the sink that receives failures.
        kind = 13
        secondary = source
        primary = state
        tertiary = errors
    }

    constructor(
        headerProvider: suspend (String) -> Map<String, String>
    ) {
        // Kind 28 serves fetchRelayNodes. Secondary holds the base URL, primary the suspending
        // header provider, and tertiary a client built with timeout 30 and both redirect flags
        // turned off.
        kind = 28
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        val client = builder.build()
        secondary = "https://api.service.example/"
        primary = headerProvider
        tertiary = client
    }

    constructor(
        loader: ImageLoaderCore,
        callbacks: LoaderSystemCallbacks
    ) {
        // Kind 29 picks the hardware bitmap policy that createOptions and refineOptions consult.
        // For example, API 28 without the quirk gives FixedHardwarePolicy(true) and API 26 or 27
        // gives LimitedHardwarePolicy. API 25, or any level where DeviceQuirks.isBlocked is set,
        // gives FixedHardwarePolicy(false).
        kind = 29
        secondary = loader
        primary = callbacks
        if (Build.VERSION.SDK_INT >= 26 && !DeviceQuirks.isBlocked) {
            tertiary = if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) FixedHardwarePolicy(true) else LimitedHardwarePolicy()
        } else {
            tertiary = FixedHardwarePolicy(false)
        }
    }

    constructor(
        builder: TaggedHelper
    ) {
        // Kind 9 finishes a builder. The builder must carry a context in tertiary or a
        // DirectoryProvider in secondary. When only the context is present, a DirectoryProvider
        // built on this new instance is written back into the builder before it is read.
        kind = 9
        val context: Any? = builder.tertiary
        val provider: DirectoryProvider? = builder.secondary as DirectoryProvider?
        tertiary = context
        // Passes when at least one of provider and context is non-null. With both null, the error
        // helper is called and a NullPointerException is thrown.
        if (!(if (provider == null && context == null) false else true)) {
            Errors.illegalState("Either a non-null context or a base directory path or supplier must be provided.")
            throw NullPointerException()
        }
        if (provider == null && context != null) {
            // At this point tertiary is set but secondary and primary are not, and this half-built
            // instance is what DirectoryProvider receives.
            builder.secondary = DirectoryProvider(this, 21)
        }
        secondary = builder.secondary as DirectoryProvider
        // Each registry is created lazily while holding a lock on its own class, so these blocks
        // never create a second one. Only the primary registry is kept on this instance.
        val registry = synchronized(PrimaryRegistry::class.java) {
            if (PrimaryRegistry.instance == null) {
                PrimaryRegistry.instance = PrimaryRegistry()
            }
            PrimaryRegistry.instance
        }
        primary = registry
        synchronized(SecondaryRegistry::class.java) {
            if (SecondaryRegistry.instance == null) {
                SecondaryRegistry.instance = SecondaryRegistry()
            }
        }
        synchronized(TertiaryRegistry::class.java) {
            if (TertiaryRegistry.instance == null) {
                TertiaryRegistry.instance = TertiaryRegistry()
            }
        }
    }

    constructor(
        repo: EmojiMetadataRepo,
        factory: SelectorFactory,
        checker: GlyphChecker,
        set: Set<IntArray>
    ) {
        // Kind 11 matches emoji against the repository's tree, with the glyph checker that
        // hasGlyph uses.
        kind = 11
        secondary = factory
        primary = repo
        tertiary = checker
        // Each supplied code point array is run through processEmoji with a limit of one emoji and
        // processAll true, so hasGlyph is never consulted. The return value is discarded, and only
        // the EmojiCollector sees the match.
        if (!set.isEmpty()) {
            for (codePoints in set) {
                val text = String(codePoints, 0, codePoints.size)
                val collector = EmojiCollector(text, 0)
                this.processEmoji(text, 0, text.length, 1, true, collector)
            }
        }
    }

    constructor(
        container: LayoutContainer
    ) {
        // Kind 1 measures layout children. Secondary collects the children that updateHierarchy
        // selects, primary is the reused record for measureChild, and tertiary is the container
        // that solveWithSize lays out.
        kind = 1
        secondary = ArrayList<Any?>()
        primary = WidgetMeasure()
        tertiary = container
    }

    /**
     * Stores only kind; all three slots stay null and flag is not read.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(
        session: SessionHandle
    ) {
        // Kind 3 starts a 2000 ms timeout while it is built. TimeoutTask(this, 0) is scheduled on
        // the session owner's scheduler and its future is kept in secondary, while primary starts
        // as false.
        kind = 3
        tertiary = session
        val atomic = AtomicBoolean(false)
        primary = atomic
        secondary = (session.owner as SessionOwner).scheduler.schedule(TimeoutTask(this, 0), 2000L, TimeUnit.MILLISECONDS)
    }

    constructor(
        connectivityManager: ConnectivityManager,
        callbacks: LoaderSystemCallbacks
    ) {
        // Kind 26 tracks connectivity for the image loader. It registers a callback for networks
        // with capability 12 as soon as it is built, and shutdown() unregisters it.
        kind = 26
        secondary = connectivityManager
        primary = callbacks
        // The bridge is kept in tertiary because unregisterNetworkCallback needs the same instance
        // that was registered.
        val callback = NetworkCallbackBridge(this, 3)
        tertiary = callback
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(12).build(),
            callback
        )
    }

    constructor(
        name: String,
        config: SourceConfig,
        action: () -> Any?
    ) {
        // Kinds 7 and 10 only store their arguments. The first argument goes to secondary and the
        // second to primary.
        kind = 7
        secondary = name
        primary = config
        tertiary = action
    }

    constructor(
        first: String,
        second: String,
        third: String
    ) {
        kind = 10
        secondary = first
        primary = second
        tertiary = third
    }

    /**
     * Generic layout: first goes to secondary, second to primary, third to tertiary, and kind is
     * taken as given.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        secondary = first
        primary = second
        tertiary = third
    }

    /**
     * Mirror overload with a different mapping: first goes to tertiary, second to secondary, third
     * to primary, and flag is not read. Picking the wrong overload changes what every later method
     * casts.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        tertiary = first
        secondary = second
        primary = third
    }

    /**
     * Resolves one load's options from the request and target size, using the kind 29 hardware
     * policy held in tertiary.
     */
    fun createOptions(request: ImageLoadRequest, size: TargetSize): ResolvedOptions {
        val transformations = request.transformations
        var config = request.bitmapConfig
        // Falls back to ARGB_8888 in two cases. The first is when transformations are present and
        // the requested config is not in TransformConfigs.SUPPORTED. The second is when a hardware
        // config is requested but isHardwareAllowed or the policy for this size refuses it. For
        // example, a hardware request for a view attached to a window that is not hardware
        // accelerated becomes ARGB_8888.
        if ((!transformations.isEmpty() && !TransformConfigs.SUPPORTED.contains(config)) ||
            (CompatHelpers.isHardwareConfig(config) && (!isHardwareAllowed(request, config) || !(tertiary as HardwareBitmapPolicy).allowsFor(size)))
        ) {
            config = Bitmap.Config.ARGB_8888
        }

        val undefined = UndefinedDimension.INSTANCE
        // The request's scale applies only when both dimensions are defined. If either is
        // UndefinedDimension.INSTANCE, the scale is FIT.
        val scale = if (size.width != undefined && size.height != undefined) request.scale else ScaleMode.FIT
        // RGB_565 is permitted only when the request asks for it, no transformations are present
        // and the resolved config is not ALPHA_8.
        val allowRgb565 = request.allowRgb565 && request.transformations.isEmpty() && config != Bitmap.Config.ALPHA_8
        // Colour space and disk cache key start as null here; refineOptions copies whatever these
        // options hold.
        return ResolvedOptions(
            request.context,
            config,
            null,
            size,
            scale,
            RequestSupport.allowInexactSize(request),
            allowRgb565,
            request.premultipliedAlpha,
            null,
            request.headers,
            request.tags,
            request.parameters,
            request.memoryCachePolicy,
            request.diskCachePolicy,
            request.networkCachePolicy
        )
    }

    // Re-checks the pending items every 10 seconds until none are left.
    suspend fun pollUntilDone(
        list: List<String>,
        onPending: suspend (List<String>) -> Unit,
        onStatus: (String, RelayStatus) -> Unit
    ) {
        // An empty list returns at once without calling either callback.
        if (list.isEmpty()) {
            return
        }
        // The first pass runs immediately. After every pass that leaves ids, onPending receives
        // the ids still pending.
        var pending = resolveBatch(list, onStatus)
        if (!pending.isEmpty()) {
            onPending(pending)
        }
        while (true) {
            if (!pending.isEmpty()) {
                // The wait runs only while ids are pending, and a cancelled coroutine ends the
                // loop at this delay. Example: if the last ids finish on the third pass, the call
                // waits twice, 20 seconds in all.
                delay(10000L)
            }
            if (pending.isEmpty()) {
                return
            }
            pending = resolveBatch(pending, onStatus)
            if (!pending.isEmpty()) {
                onPending(pending)
            }
        }
    }

    // Walks the emoji tree; actions: 1 = no match, 2 = keep matching, 3 = emoji found.
    fun processEmoji(
        sequence: CharSequence,
        start: Int,
        end: Int,
        maxEmojiCount: Int,
        processAll: Boolean,
        callback: EmojiProcessCallback
    ): Any? {
        // A fresh matcher starts at the repository's root node on every call, so no match state
        // carries over between calls.
        val matcher = EmojiMatcher((primary as EmojiMetadataRepo).rootNode)
        var index = start
        // Reads the code point at start before any bounds check, so start must be a valid index
        // into sequence.
        var codePoint = Character.codePointAt(sequence, index)
        var emojiCount = 0
        var keepGoing = true
        // matchStart marks where the current candidate began. The outer loop restarts the
        // candidate each time a match ends or fails.
        outer@ while (true) {
            val matchStart = index
            while (index < end && emojiCount < maxEmojiCount && keepGoing) {
                val children = (matcher.currentNode as EmojiNode).children
                val next: EmojiNode? = if (children == null) null else children.get(codePoint) as EmojiNode?
                val action: Int
                // Outside a match, a code point that is not a child of the root ends the attempt.
                // One that is a child starts a match with a count of 1.
                if (matcher.state != 2) {
                    if (next == null) {
                        matcher.reset()
                        action = 1
                    } else {
                        matcher.state = 2
                        matcher.currentNode = next
                        matcher.matchCount = 1
                        action = 2
                    }
                } else if (next != null) {
                    matcher.currentNode = next
                    matcher.matchCount++
                    action = 2
                } else if (codePoint == 65038) {
                    matcher.reset()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = matcher.currentNode as EmojiNode
                    if (current.data != null) {
                        if (matcher.matchCount == 1) {
                            if (!matcher.isEmojiPresentation()) {
                                matcher.reset()
                                action = 1
                            } else {
                                matcher.flushNode = matcher.currentNode as EmojiNode
                                matcher.reset()
                                action = 3
                            }
                        } else {
                            matcher.flushNode = current
                            matcher.reset()
                            action = 3
                        }
                    } else {
                        matcher.reset()
                        action = 1
                    }
                } else {
                    action = 2
                }
                matcher.lastCodepoint = codePoint
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue
                        }
                        // The emoji spans matchStart up to index, without the code point that
                        // ended it; the next candidate starts at that code point. When processAll
                        // is false and the font can already draw the span, it is skipped without
                        // calling the callback or counting it.
                        if (!processAll && hasGlyph(sequence, matchStart, index, (matcher.flushNode as EmojiNode).data)) {
                            continue@outer
                        }
                        // The callback's return decides whether scanning continues; false stops
                        // the inner loop. Example: the root has child X, and X has child Y with
                        // data. On "XYb", X and Y are consumed with a count of 2, then b has no
                        // child, so the span of X and Y arrives here.
                        keepGoing = callback.handleEmoji(sequence, matchStart, index, (matcher.flushNode as EmojiNode).data)
                        emojiCount++
                        continue@outer
                    }
                    // Consumes the code point, which is one or two chars depending on whether it
                    // is a surrogate pair. The next one is read only while index is still below
                    // end.
                    index = Character.charCount(codePoint) + index
                    if (index < end) {
                        codePoint = Character.codePointAt(sequence, index)
                    }
                    continue
                }
                // A failed attempt restarts one code point after matchStart, not at index. A
                // longer attempt that fails is therefore retried from the next position and can
                // still find an emoji inside it.
                index = Character.charCount(Character.codePointAt(sequence, matchStart)) + matchStart
                if (index < end) {
                    codePoint = Character.codePointAt(sequence, index)
                }
                continue@outer
            }
            // When the input ends in the middle of a match, the same emission rules apply to the
            // current node. However, the callback's return value is ignored here and the count is
            // not raised.
            if (matcher.state == 2 && (matcher.currentNode as EmojiNode).data != null &&
                (matcher.matchCount > 1 || matcher.isEmojiPresentation()) && emojiCount < maxEmojiCount && keepGoing &&
                (processAll || !hasGlyph(sequence, matchStart, index, (matcher.currentNode as EmojiNode).data))
            ) {
                callback.handleEmoji(sequence, matchStart, index, (matcher.currentNode as EmojiNode).data)
            }
            // The outer loop ends here the first time the inner loop stops by its own condition,
            // returning what the callback gathered.
            return callback.getResult()
        }
    }

    override fun onFailure(e: Throwable) {
        // Kind 17 shuts down a camera provider after its setup failed. Every other kind releases
        // the queued capture items.
        when (kind) {
            17 -> {
                val provider = secondary as CameraProviderState
                val task = ProviderTask(provider, 4)
                // ProviderTask(provider, 4) runs inline when already on the main thread. Otherwise
                // it is posted there, and this thread blocks for up to 30000 ms.
                if (Threads.isMainThread()) {
                    task.run()
                } else {
                    val countDownLatch = CountDownLatch(1)
                    // checkState receives the result of post(), so a failed post is reported with
                    // this message. A timeout raises IllegalStateException, and an interrupt is
                    // rethrown wrapped in UncheckedWrapper.
                    SizeDimension.checkState(
                        "Unable to post to main thread",
                        Handler(Looper.getMainLooper()).post(LatchRunnable(task, 17, countDownLatch))
                    )
                    try {
                        if (!countDownLatch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e1: InterruptedException) {
                        throw UncheckedWrapper(e1)
                    }
                }
                val runtime = provider.runtime as CameraRuntime?
                val future: PendingFuture
                if (runtime != null) {
                    // Under the runtime's init lock, pending callbacks tagged "retry_token" are
                    // removed first. Then the ordinal of the init state decides the result.
                    // Ordinal 0 sets state 5 and returns an immediate null future, and 1 throws.
                    // Ordinals 2 and 3 set state 5, cancel the pending init and start a new
                    // shutdown future. Any other state returns the shutdown future already stored.
                    future = synchronized(runtime.initLock) {
                        val handler = runtime.schedulerHandler
                        handler.removeCallbacksAndMessages("retry_token")
                        val state = EnumOrdinals.ordinal(runtime.initState)
                        if (state != 0) {
                            if (state == 1) {
                                throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                            }
                            if (state == 2 || state == 3) {
                                runtime.initState = 5
                                CameraRuntime.cancelPending(runtime.pendingInit)
                                runtime.shutdownFuture = FutureAdapter.getFuture(CallbackSelector(runtime, 2))
                            }
                            runtime.shutdownFuture
                        } else {
                            runtime.initState = 5
                            ImmediateFuture.NULL_INSTANCE
                        }
                    }
                } else {
                    future = ImmediateFuture.NULL_INSTANCE
                }
                // The provider's futures and collections are reset together under its own lock.
                // Runtime and context are cleared after that lock is released.
                synchronized(provider.lock) {
                    provider.initFuture = null
                    provider.shutdownFuture = future
                    (provider.cameraMap as HashMap<*, *>).clear()
                    (provider.ownerSet as HashSet<*>).clear()
                }
                provider.runtime = null
                provider.context = null
            }
            else -> {
                (tertiary as ObserverEntry).pending = null
                // Each item in secondary is released back to the capture queue. The list is then
                // cleared, so a second call does not release the same items again.
                val arrayList = secondary as ArrayList<*>
                if (!arrayList.isEmpty()) {
                    for (item in arrayList) {
                        (primary as CaptureQueue).release(item as CaptureItem)
                    }
                    arrayList.clear()
                }
            }
        }
    }

    /**
     * Only a content type whose type is exactly "multipart" replaces the current one. Anything
     * else goes to ValueErrors.reject, and primary is left unchanged.
     */
    fun setMultipartType(contentType: ContentType) {
        if (contentType.type == "multipart") {
            primary = contentType
            return
        }
        ValueErrors.reject(contentType, "multipart != ")
    }

    /**
     * Sets the argument's width and height with its minimums zeroed, then restores those minimums,
     * raising negative ones to 0. Example: a minWidth of -5 comes back as 0. The pass number and
     * the layout() call go to the container in tertiary, not to the argument.
     */
    fun solveWithSize(container: LayoutContainer, pass: Int, width: Int, height: Int) {
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        container.minWidth = 0
        container.minHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        container.minWidth = if (minWidth < 0) 0 else minWidth
        container.minHeight = if (minHeight < 0) 0 else minHeight
        (tertiary as LayoutContainer).pass = pass
        (tertiary as LayoutContainer).layout()
    }

    /**
     * Cancelling the completer runs CompleterTask(this, 11) on a direct executor. The completer is
     * stored in the future's completerRef before a tag built from the callable in primary is
     * returned.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        completer.addCancellationListener(CompleterTask(this, 11), ExecutorProvider.direct())
        (tertiary as ScheduledFutureImpl).completerRef.set(completer)
        val tag = "HandlerScheduledFuture-" + (primary as Callable<*>).toString()
        return tag
    }

    fun updateHierarchy(container: LayoutContainer) {
        // Rebuilds the list from scratch, keeping in child order only children whose horizontal or
        // vertical behaviour is 3. It then marks the container's graph as invalidated.
        val list = secondary as ArrayList<Any?>
        list.clear()
        val size = container.children.size
        var index = 0
        while (index < size) {
            val child = container.children.get(index) as LayoutWidget
            val behaviour = child.dimensionBehaviour
            if (behaviour[0] == 3 || behaviour[1] == 3) {
                list.add(child)
            }
            index += 1
        }
        container.graph.invalidated = true
    }

    // Falls back from hardware bitmaps and disables network caching while offline.
    fun refineOptions(options: ResolvedOptions): ResolvedOptions {
        // Starts from the given options and replaces only the fields that must change.
        var bitmapConfig: Bitmap.Config = options.bitmapConfig
        var networkPolicy = options.networkCachePolicy
        var changed = false
        // Hardware configs become ARGB_8888 when the policy's allowsOnWorker() is false.
        if (CompatHelpers.isHardwareConfig(bitmapConfig) && !(tertiary as HardwareBitmapPolicy).allowsOnWorker()) {
            bitmapConfig = Bitmap.Config.ARGB_8888
            changed = true
        }
        if (options.networkCachePolicy.readEnabled) {
            val callbacks = primary as LoaderSystemCallbacks
            // The online flag is read under the callbacks' lock after ensureObserver().
            // onConnectivityChange takes the same lock when it writes that flag.
            val online = synchronized(callbacks) {
                callbacks.ensureObserver()
                callbacks.online
            }
            if (!online) {
                // Network reads are disabled while offline. The check only runs when the incoming
                // policy allows network reads.
                networkPolicy = CachingPolicy.DISABLED
                changed = true
            }
        }
        // A new options object is built only if a rule fired; otherwise the same instance is
        // returned.
        if (changed) {
            val context = options.context
            val colorSpace = options.colorSpace
            val size = options.size
            val scale = options.scale
            val allowInexactSize = options.allowInexactSize
            val allowRgb565 = options.allowRgb565
            val premultipliedAlpha = options.premultipliedAlpha
            val diskCacheKey = options.diskCacheKey
            val headers = options.headers
            val tags = options.tags
            val parameters = options.parameters
            val memoryCachePolicy = options.memoryCachePolicy
            val diskCachePolicy = options.diskCachePolicy
            return ResolvedOptions(
                context,
                bitmapConfig,
                colorSpace,
                size,
                scale,
                allowInexactSize,
                allowRgb565,
                premultipliedAlpha,
                diskCacheKey,
                headers,
                tags,
                parameters,
                memoryCachePolicy,
                diskCachePolicy,
                networkPolicy
            )
        }
        return options
    }

    /**
     * Uses the allocator chosen at construction on the Class in primary. Any exception is wrapped
     * in a RuntimeException that names the Type in tertiary.
     */
    override fun construct(): Any? {
        try {
            return (secondary as InstanceAllocator).newInstance(primary as Class<*>)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to invoke no-args constructor for " + (tertiary as Type) + ". Registering an InstanceCreator with Gson for this type may fix this problem.",
                e
            )
        }
    }

    /**
     * The map itself is the lock. Adding to an empty map starts ObserversTask(this, 1) on a
     * background executor. Otherwise LatchRunnable(this, 2, observer) runs on the observer's own
     * executor, so observer must be an ObserverEntry. Adding an observer that is already present
     * replaces its executor.
     */
    override fun addObserver(executor: Executor, observer: StateObserver) {
        synchronized(secondary as HashMap<*, *>) {
            val empty = (secondary as HashMap<StateObserver, Executor>).isEmpty()
            (secondary as HashMap<StateObserver, Executor>).put(observer, executor)
            if (empty) {
                ExecutorProvider.background().execute(ObserversTask(this, 1))
            } else {
                executor.execute(LatchRunnable(this, 2, observer as ObserverEntry))
            }
        }
    }

    /**
     * Content URI, link URI and description are read from secondary, tertiary and primary
     * respectively.
     */
    override fun getContentUri(): Uri? {
        return secondary as Uri?
    }

    /**
     * Online means at least one network reports capability 12. A network whose capabilities come
     * back null counts as offline.
     */
    override fun isOnline(): Boolean {
        val connectivityManager = secondary as ConnectivityManager
        for (network in connectivityManager.allNetworks) {
            val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
            if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                return true
            }
        }
        return false
    }

    override fun releasePermission() {
    }

    override fun getLinkUri(): Uri? {
        return tertiary as Uri?
    }

    override fun getInputContentInfo(): Any? {
        return null
    }

    /**
     * When the map is empty after removal, ObserversTask(this, 0) starts on a background executor.
     * That also happens when an unknown observer is removed from a map that is already empty.
     */
    override fun removeObserver(observer: StateObserver) {
        synchronized(secondary as HashMap<*, *>) {
            (secondary as HashMap<StateObserver, Executor>).remove(observer)
            if ((secondary as HashMap<StateObserver, Executor>).isEmpty()) {
                ExecutorProvider.background().execute(ObserversTask(this, 0))
            }
        }
    }

    override fun getDescription(): ClipDescription? {
        return primary as ClipDescription?
    }

    /**
     * Appends a form-data part for name and the string value to the part list of a kind 20
     * instance. Parts keep the order in which they were added.
     */
    fun addFormField(name: String, value: String) {
        val part = CompatHelpers.formDataPart(name, null, BodyFactory.fromString(value, null))
        (tertiary as ArrayList<Any?>).add(part)
    }

    /**
     * Builds the request from the current id, spec and tags. It then gives the builder a new id
     * and a copied spec, so later builder changes do not reach the returned request; the tag set
     * is not copied and stays shared.
     */
    fun build(): SingleWorkRequest? {
        val uuid = secondary as UUID
        val spec = primary as WorkSpec
        val tags = tertiary as LinkedHashSet<String>
        val request = SingleWorkRequest(uuid, spec, tags)
        val constraints = (primary as WorkSpec).constraints
        var hasConstraints = false
        // Content URI triggers, battery-not-low, charging and device-idle all count as constraints
        // that an expedited job may not have. Network and storage requirements are still allowed.
        if (!constraints.contentUriTriggers.isEmpty() || constraints.requiresBatteryNotLow() ||
            constraints.requiresCharging() || constraints.requiresDeviceIdle()
        ) {
            hasConstraints = true
        }
        val spec2 = primary as WorkSpec
        if (spec2.expedited) {
            if (hasConstraints) {
                Errors.illegalArgument("Expedited jobs only support network and storage constraints")
                return null
            }
            if (spec2.initialDelay > 0L) {
                Errors.illegalArgument("Expedited jobs cannot be delayed")
                return null
            }
        }
        // traceTag is written on the spec object that the returned request already holds. It
        // defaults to the last dot-separated part of the worker class name, shortened when longer
        // than 127 characters. Example: "a.b.SyncWorker" gives "SyncWorker".
        if (spec2.traceTag == null) {
            val list = spec2.workerClassName.split(".")
            val name: String
            if (list.size == 1) {
                name = list.get(0)
            } else {
                name = list.last()
            }
            val str: String
            if (name.length > 127) {
                str = StringExtras.shorten(127, name)
            } else {
                str = name
            }
            spec2.traceTag = str
        }
        // From here on the builder is detached from the returned request. The new WorkSpec copies
        // every field, with the new id and fresh copies of Data and Constraints.
        val newId = UUID.randomUUID()
        secondary = newId
        val s = newId.toString()
        val spec4 = primary as WorkSpec
        primary = WorkSpec(
            id = s,
            state = spec4.state,
            workerClassName = spec4.workerClassName,
            inputMergerClassName = spec4.inputMergerClassName,
            input = Data(spec4.input),
            output = Data(spec4.output),
            initialDelay = spec4.initialDelay,
            intervalDuration = spec4.intervalDuration,
            flexDuration = spec4.flexDuration,
            constraints = Constraints(spec4.constraints),
            runAttemptCount = spec4.runAttemptCount,
            backoffPolicy = spec4.backoffPolicy,
            backoffDelayDuration = spec4.backoffDelayDuration,
            lastEnqueueTime = spec4.lastEnqueueTime,
            minimumRetentionDuration = spec4.minimumRetentionDuration,
            scheduleRequestedAt = spec4.scheduleRequestedAt,
            expedited = spec4.expedited,
            outOfQuotaPolicy = spec4.outOfQuotaPolicy,
            periodCount = spec4.periodCount,
            nextScheduleTimeOverride = spec4.nextScheduleTimeOverride,
            nextScheduleTimeOverrideGeneration = spec4.nextScheduleTimeOverrideGeneration,
            stopReason = spec4.stopReason,
            traceTag = spec4.traceTag
        )
        return request
    }

    /**
     * Each bundle key whose value equals the string resource is loaded as a class name. Classes
     * assignable to ComponentInitializer join the set in primary, and every class in that set is
     * then initialized with one shared in-progress set. A null bundle does nothing, and an unknown
     * class name throws UncheckedWrapper.
     */
    fun discoverInitializers(bundle: Bundle?) {
        val discovered = primary as HashSet<Class<*>>
        val string = (tertiary as Context).getString(2131755074)
        if (bundle != null) {
            try {
                val initializing = HashSet<Class<*>>()
                for (str in bundle.keySet()) {
                    val value = bundle.getString(str, null)
                    if (string == value) {
                        val clazz = ComponentInitializer::class.java
                        val forName = Class.forName(str)
                        if (clazz.isAssignableFrom(forName)) {
                            discovered.add(forName)
                        }
                    }
                }
                // The set keeps classes from earlier calls, so each call walks all of them.
                // Classes already created are returned from the map by initializeComponent.
                for (component in discovered) {
                    initializeComponent(component, initializing)
                }
            } catch (e: ClassNotFoundException) {
                throw UncheckedWrapper(e)
            }
        }
    }

    /**
     * secondary maps a successful body, and primary maps an error message with its status code.
     * Either result must be a String, which is passed to the callback held in tertiary.
     */
    override fun onResponse(call: Call, response: Response) {
        val errorMapper = secondary.let { primary as (String, Int) -> Any? }
        val code = response.code
        val result: String = try {
            // use closes the response after reading, even when a mapper throws, and a missing body
            // counts as "". Example: a 500 with a blank body gives the error mapper "HTTP 500" and
            // 500, while a 404 with body "x" gives "x" and 404.
            response.use {
                val body = response.body
                val text: String? = body?.string()
                val str: String
                if (text == null) {
                    str = ""
                } else {
                    str = text
                }
                (
                    if (response.isSuccessful) (secondary as (String) -> Any?).invoke(str) else errorMapper.invoke(
                        if (str.isBlank()) "HTTP $code" else str,
                        code
                    )
                ) as String
            }
        } catch (e: IOException) {
            // An IOException while reading is reported as status 400, with the exception message
            // or "Network error".
            val message = e.message
            errorMapper.invoke(message ?: "Network error", 400) as String
        }
        (tertiary as (Any?) -> Any?).invoke(result)
    }

    /**
     * Returns the stored object for c, or creates it after its dependencies, depth first. set
     * holds the classes currently being created, and meeting one again means a cycle. Example: A
     * depends on B and B on A. Creating B finds A in set and throws, and A's creation wraps that
     * IllegalStateException in UncheckedWrapper.
     */
    fun initializeComponent(c: Class<*>, set: HashSet<Class<*>>): Any? {
        val map = secondary as HashMap<Class<*>, Any?>
        val tracing = TraceHelper.isEnabled()
        var result: Any? = null
        try {
            if (tracing) {
                Trace.beginSection(TraceHelper.sectionName(c.getSimpleName()))
            }
            if (set.contains(c)) {
                val message = "Cannot initialize " + c.getName() + ". Cycle detected."
                throw IllegalStateException(message)
            }
            // Each class is created at most once per instance. The result is stored even when it
            // is null, and containsKey then serves it from the map.
            if (!map.containsKey(c)) {
                set.add(c)
                try {
                    // The initializer needs an accessible no-argument constructor. Any failure
                    // while constructing it, listing its dependencies or creating is wrapped in
                    // UncheckedWrapper, and c then remains in set.
                    val initializer = c.getDeclaredConstructor().newInstance() as ComponentInitializer<*>
                    val dependencies = initializer.dependencies()
                    if (!dependencies.isEmpty()) {
                        for (dependency in dependencies) {
                            if (!map.containsKey(dependency)) {
                                initializeComponent(dependency, set)
                            }
                        }
                    }
                    result = initializer.create(tertiary as Context)
                    set.remove(c)
                    map.put(c, result)
                } catch (e: Throwable) {
                    throw UncheckedWrapper(e)
                }
            } else {
                result = map.get(c)
            }
        } finally {
            Trace.endSection()
        }
        return result
    }

    /**
     * Kind 23 reads the activity from secondary and an optional action from tertiary. Other kinds
     * read a MainActivity from primary and a required action from tertiary. Both show a short
     * toast and open the permission screen for the denied list before running the action.
     */
    override fun onDenied(list: MutableList<String>, all: Boolean) {
        when (kind) {
            23 -> {
                val activity = secondary as Activity
                Toast.makeText(
                    activity,
                    activity.getString(2131755617),
                    Toast.LENGTH_SHORT
                ).show()
                XXPermissions.startPermissionActivity(activity, list)
                val action = tertiary as (() -> Any?)?
                action?.invoke()
            }
            else -> {
                val activity = primary as MainActivity
                Toast.makeText(
                    activity,
                    activity.getString(2131755674),
                    Toast.LENGTH_SHORT
                ).show()
                XXPermissions.startPermissionActivity(activity, list)
                (tertiary as () -> Any?).invoke()
            }
        }
    }

    /**
     * On API 33 or later, kind 23 first requests the notification permission when it is missing,
     * handing the action to SelectorCallback. Otherwise the action in primary runs at once. Other
     * kinds run the action in secondary.
     */
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        when (kind) {
            23 -> {
                val activity = secondary as Activity
                val action = primary as () -> Any?
                if (Build.VERSION.SDK_INT >= 33 && !XXPermissions.isGranted(
                        activity,
                        "android.permission.POST_NOTIFICATIONS"
                    )
                ) {
                    XXPermissions.with(activity).permission("android.permission.POST_NOTIFICATIONS")
                        .request(
                            SelectorCallback(action, 18, activity)
                        )
                } else {
                    action.invoke()
                }
            }
            else -> {
                (secondary as () -> Any?).invoke()
            }
        }
    }

    /**
     * A file stored in tertiary replaces both the given file and, through its own name, the given
     * name. The export is then started through the exporter of the host in primary, with flag
     * false.
     */
    override fun onSaveTarget(file: File, fileName: String) {
        val exporter = (primary as ExportHost).exporter
        val destination = tertiary as File?
        var target = file
        var name = fileName
        if (destination != null) {
            target = destination
        }
        if (destination != null) {
            val destinationName: String? = destination.getName()
            if (destinationName != null) {
                name = destinationName
            }
        }
        exporter.saveAs(target, name, false)
    }

    /**
     * The base URL in secondary is trimmed of trailing '/' before the path is appended. The header
     * provider is called with the dictionary key, and each header it returns is added after
     * Accept.
     */
    suspend fun fetchRelayNodes(): Any? {
        val builder = Request.Builder()
        builder.url(StringExtras.trimTrailing(secondary as String, '/') + "/config/getdictionary?key=coding_relay_nodes")
        builder.get()
        builder.header("Accept", "application/json")
        val headerProvider = primary as suspend (String) -> Map<String, String>
        val headers = headerProvider.invoke("coding_relay_nodes")
        for ((key, value) in headers) {
            builder.header(key, value)
        }
        val client = tertiary as OkHttpClient
        val request = builder.build()
        return HttpExecution.await(client, request)
    }

    /**
     * Kind 17 stores on the provider the runtime from primary and the context resolved from the
     * scan activity. Other kinds only clear the observer entry's pending value.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            17 -> {
                val provider = secondary as CameraProviderState
                provider.runtime = primary as CameraRuntime
                val scanQRCodeActivity = tertiary as ScanQRCodeActivity
                provider.context = ContextHelpers.resolve(scanQRCodeActivity)
            }
            else -> {
                (tertiary as ObserverEntry).pending = null
            }
        }
    }

    /**
     * Unregisters the same bridge that the kind 26 constructor registered.
     */
    override fun shutdown() {
        (secondary as ConnectivityManager).unregisterNetworkCallback(tertiary as NetworkCallbackBridge)
    }

    // Caches in the low flag bits whether the paint can already draw the emoji.
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, info: EmojiGlyphInfo): Boolean {
        // Bits 0 and 1 of flags cache the answer: 0 means not yet checked, 1 means no glyph and 2
        // means the glyph is present. Bit value 4 is kept unchanged. Example: flags 4 with a
        // drawable glyph becomes 6, and 6 and 3 gives 2, so the method returns true.
        if ((info.flags and 3) == 0) {
            val checker = tertiary as GlyphChecker
            val table = info.metadataItem()
            val offset = table.fieldOffset(8)
            if (offset != 0) {
                (table.buffer as ByteBuffer).getShort(offset + table.position)
            }
            // The builder from GlyphChecker.builderCache is created on first use and reused. Its
            // length is reset to 0 before the chars from start to end are copied in.
            val cache = GlyphChecker.builderCache
            if (cache.get() == null) {
                cache.set(StringBuilder())
            }
            val sb = cache.get() as StringBuilder
            sb.setLength(0)
            for (index in start until end) {
                sb.append(sequence[index])
            }
            // Asks PaintGlyphs whether the checker's paint can draw exactly these chars.
            val textPaint = checker.paint
            val drawable = PaintGlyphs.hasGlyph(
                textPaint,
                sb.toString()
            )
            val kept = info.flags and 4
            info.flags = if (drawable) kept or 2 else kept or 1
        }
        return (info.flags and 3) == 2
    }

    /**
     * Transport failures go through the same error mapper as onResponse, with status 400 and the
     * exception message or "Network error".
     */
    override fun onFailure(call: Call, e: IOException) {
        (tertiary as (Any?) -> Any?).invoke((primary as (String, Int) -> Any?).invoke(e.message ?: "Network error", 400))
    }

    // Returns the ids that are still not done after a single lookup and a batched refresh.
    suspend fun resolveBatch(list: List<String>, onStatus: (String, RelayStatus) -> Unit): List<String> {
        // Duplicate ids are looked up only once. The single lookup in secondary may return null,
        // which keeps the id pending without reporting it.
        val pending = ArrayList<String>()
        for (id in list.distinct()) {
            coroutineContext.ensureActive()
            val status = (secondary as suspend (String) -> RelayStatus?).invoke(id)
            coroutineContext.ensureActive()
            if (status != null) {
                onStatus(id, status)
            }
            if (status == null || !status.done) {
                pending.add(id)
            }
        }
        val remaining = pending.toMutableList()
        // Pending ids are refreshed in batches of 100 through primary. For each returned status,
        // tertiary is awaited before onStatus, and ids that are done leave the result. Example:
        // 250 pending ids make batches of 100, 100 and 50. Ids missing from a batch's map stay
        // pending, and one id can be reported twice in one call.
        for (batch in pending.chunked(100)) {
            try {
                val statuses = (primary as suspend (List<String>) -> Map<String, RelayStatus>).invoke(batch)
                coroutineContext.ensureActive()
                for (id in batch) {
                    val status = statuses[id] ?: continue
                    (tertiary as suspend (String, RelayStatus) -> Unit).invoke(id, status)
                    coroutineContext.ensureActive()
                    onStatus(id, status)
                    if (status.done) {
                        remaining.remove(id)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the general catch, so a cancelled coroutine is
                // never treated as a failed batch.
                throw e
            } catch (e: Exception) {
                // The rest of a failed batch stays pending.
            }
        }
        return remaining
    }

    override fun onConfirmed() {
        (secondary as () -> Any?).invoke()
    }

    /**
     * The page's widgets are fetched through the remote document before the page number is
     * checked. Valid pages run from 0 up to, but not including, the state's c, and the widgets are
     * stored in its A array at that index.
     */
    suspend fun loadFormWidgets(pageNum: Int): Any? {
        try {
            val source = secondary as PdfDocumentSource
            val remote = source as PdfDocumentRemote
            val widgets = remote.withDocument(PageTask(pageNum, 1, remote))
            val pdfFormFillingState = primary as PdfFormFillingState
            if (pageNum >= 0) {
                if (pageNum < pdfFormFillingState.c) {
                    pdfFormFillingState.A[pageNum] = widgets
                    return widgets
                }
            }
            throw IllegalArgumentException("Page number out of range")
        } catch (e: RemoteException) {
            val message = e.message
            // A RemoteException whose message contains "unimplemented" in any case, or a
            // DeadObjectException, is sent to the sink in tertiary as a failure for this single
            // page, and null is returned. Every other RemoteException is rethrown.
            if ((message == null || !message.contains("unimplemented", true)) && e !is DeadObjectException) {
                throw e
            }
            val failure = RequestFailure(SelectorCallback("formWidgetInfo", 23, PageRange(pageNum, pageNum, 1)), e, 12)
            (tertiary as FlowSink).emit(failure)
            return null
        }
    }

    /**
     * Copies the widget's behaviour and size into the measure record, lets measurer fill in the
     * results, and then writes them back to the widget. The record in primary is reused on every
     * call, so calls must not overlap.
     */
    fun measureChild(strategy: Int, measurer: WidgetMeasurer, widget: LayoutWidget): Boolean {
        val measure = primary as WidgetMeasure
        val behaviour = widget.dimensionBehaviour
        val matchDefault = widget.matchConstraintDefault
        measure.horizontalBehaviour = behaviour[0]
        measure.verticalBehaviour = behaviour[1]
        measure.horizontalDimension = widget.getWidth()
        measure.verticalDimension = widget.getHeight()
        measure.needsSolverPass = false
        measure.measureStrategy = strategy
        val horizontalMatch = measure.horizontalBehaviour == 3
        val verticalMatch = measure.verticalBehaviour == 3
        val horizontalRatio = horizontalMatch && widget.dimensionRatio > 0.0f
        val verticalRatio = verticalMatch && widget.dimensionRatio > 0.0f
        // An axis with behaviour 3, a positive dimension ratio and match default 4 is measured as
        // behaviour 1 instead.
        if (horizontalRatio && matchDefault[0] == 4) {
            measure.horizontalBehaviour = 1
        }
        if (verticalRatio && matchDefault[1] == 4) {
            measure.verticalBehaviour = 1
        }
        measurer.measure(widget, measure)
        widget.setWidth(measure.measuredWidth)
        widget.setHeight(measure.measuredHeight)
        widget.baselineDistance = measure.measuredBaseline
        widget.setHasBaseline(measure.measuredHasBaseline)
        // The strategy is reset to 0 after measuring. The return value tells the caller whether
        // the measurer asked for a solver pass.
        measure.measureStrategy = 0
        return measure.needsSolverPass
    }

    companion object {
        /**
         * Shared instance created lazily by getInstance. It is volatile so that the unlocked first
         * check sees a fully published value.
         */
        @JvmField
        @Volatile
        var instance: TaggedHelper? = null

        @JvmField
        val lock = Any()

        /**
         * Trims value and accepts it only if its length is 1 to maxLength and it has no ISO
         * control characters. Otherwise it calls Errors.illegalArgument and returns null. Example:
         * with maxLength 5, "  abc " gives "abc", while " abcdef " is rejected at length 6.
         */
        @JvmStatic
        fun sanitizeDetail(maxLength: Int, value: String): String? {
            val trimmed = value.trim()
            val length = trimmed.length
            if (1 <= length && length <= maxLength) {
                for (index in 0 until trimmed.length) {
                    if (Character.isISOControl(trimmed[index])) {
                        Errors.illegalArgument("Invalid mobile device details")
                        return null
                    }
                }
                return trimmed
            }
            Errors.illegalArgument("Invalid mobile device details")
            return null
        }

        /**
         * The changed network is judged by isAvailable, while every other network must report
         * capability 12. If the loader reference has been cleared, the callbacks are shut down
         * instead of updated.
         */
        @JvmStatic
        fun onConnectivityChange(helper: TaggedHelper, network: Network, isAvailable: Boolean) {
            val allNetworks = (helper.secondary as ConnectivityManager).allNetworks
            var online = false
            for (candidate in allNetworks) {
                val hasInternet: Boolean
                if (candidate == network) {
                    hasInternet = isAvailable
                } else {
                    val networkCapabilities: NetworkCapabilities? =
                        (helper.secondary as ConnectivityManager).getNetworkCapabilities(candidate)
                    hasInternet = networkCapabilities != null && networkCapabilities.hasCapability(12)
                }
                if (hasInternet) {
                    online = true
                    break
                }
            }
            val callbacks = helper.primary as LoaderSystemCallbacks
            synchronized(callbacks) {
                if (callbacks.loaderRef.get() != null) {
                    callbacks.online = online
                } else {
                    callbacks.shutdown()
                }
            }
        }

        /**
         * Acts only on a key without modifiers and a collapsed selection. A span is deleted whole
         * when forward delete starts at its start, backspace starts at its end, or the cursor sits
         * strictly inside it. Example: a span from 3 to 5 goes with backspace at 5, forward delete
         * at 3, or either at 4. The method returns true after the first deletion.
         */
        @JvmStatic
        fun deleteEmojiSpan(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpanMark::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            if ((forwardDelete && spanStart == selectionStart) || (!forwardDelete && spanEnd == selectionStart) ||
                                (selectionStart > spanStart && selectionStart < spanEnd)
                            ) {
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * A MissingDataException prefers the fallback drawable and uses the error drawable only
         * when there is none. Any other error uses the error drawable, which may be null.
         */
        @JvmStatic
        fun errorResult(request: ImageLoadRequest, e: Throwable): ErrorOutcome {
            var drawable: Drawable?
            if (e is MissingDataException) {
                drawable = RequestSupport.drawableFor(request, request.fallbackResId)
                if (drawable == null) {
                    drawable = RequestSupport.drawableFor(request, request.errorResId)
                }
            } else {
                drawable = RequestSupport.drawableFor(request, request.errorResId)
            }
            return ErrorOutcome(drawable, request, e)
        }

        /**
         * Double-checked locking: the unlocked check skips the lock once instance exists. The
         * first caller's context builds the kind 0 instance, and contexts passed later are
         * ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): TaggedHelper {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = TaggedHelper(context, 0)
                    }
                }
            }
            return instance!!
        }

        /**
         * Configs that are not hardware are always allowed. A hardware config needs allowHardware,
         * and is then refused only when the target is a ViewTargetImpl whose view is attached to a
         * window that is not hardware accelerated.
         */
        @JvmStatic
        fun isHardwareAllowed(request: ImageLoadRequest, config: Bitmap.Config): Boolean {
            if (CompatHelpers.isHardwareConfig(config)) {
                if (request.allowHardware) {
                    val target = request.target
                    if (target !is ViewTargetImpl) {
                        return true
                    }
                    val view = target.view
                    if (!view.isAttachedToWindow || view.isHardwareAccelerated) {
                        return true
                    }
                }
                return false
            }
            return true
        }
    }
}
