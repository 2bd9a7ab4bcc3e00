/*
 * Works as one adaptable holder: the integer kind is fixed by a constructor, and value holds the
 * object that the methods used for that kind read and write. The methods group around text-element
 * merging, a typed key/value map, a preference-backed page set, relay device listing and
 * connection, adapter and menu forwarding, ContentInfo wrapping, web message dispatch and camera
 * feature resolution. Only onResult, onError and toString branch on kind; every other method casts
 * value to the one type it needs. Calling a method on a holder built for another kind therefore
 * fails with a ClassCastException.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import android.content.ClipData
import android.content.SharedPreferences
import android.graphics.PointF
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk

import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Collections
import java.util.EnumSet
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.json.JSONObject

/**
 * Holder whose behaviour depends on [kind]; [value] carries the object the current kind works on.
 */
open class TaggedHolder : WebMessageListenerBoundaryInterface, MenuCallback, ItemChangeListener, ContentInfoView,
    WindowInsetsListener, ObjectFactory, PageChangeListener, ResultCallback, ExportListener, DisconnectListener,
    ScrollListener {

    /**
     * Set once by a constructor and never changed; it picks the branch in onResult, onError and
     * toString.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable and untyped: each method casts it to its own expected type, so the caller must pair
     * methods with a holder whose value has that type.
     */
    @JvmField
    var value: Any? = null

    /**
     * Builds a default value from the kind: 20 gives the empty ordered map used by putValue and
     * build, and unlisted kinds get a node provider chosen by whether the API level is at least
     * 26. The provider receives this holder before value is assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
        value = when (kind) {
            15 -> IdleConnectionPool(TaskScheduler.shared)
            20 -> LinkedHashMap<String, Any?>()
            23 -> QuirkRegistry.instance.get(SmallDisplaySizeQuirk::class.java)
            29 -> Any()
            else -> if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderApi19(this)
        }
    }

    /**
     * Stores the value without checking it against the kind; type agreement is the caller's duty.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Kind 10: on API 28 and above the session is wrapped with a null second argument, so the
     * handler is used only on older releases.
     */
    constructor(session: CameraCaptureSession, handler: Handler) {
        kind = 10
        value = if (Build.VERSION.SDK_INT >= 28) {
            SessionCompatApi28(session, null)
        } else {
            LegacyCameraCompat(session, SessionHandlerWrapper(handler))
        }
    }

    /**
     * Kind 11: same split as the session constructor, with the device checked for null only on the
     * API 28 path.
     */
    constructor(device: CameraDevice, handler: Handler) {
        kind = 11
        value = if (Build.VERSION.SDK_INT >= 28) {
            DeviceCompatApi28(Objects.requireNonNull(device), null)
        } else {
            LegacyCameraCompat(device, DeviceHandlerWrapper(handler))
        }
    }

    /**
     * Kind 27, wrapping the view in a helper.
     */
    constructor(textView: TextView) {
        kind = 27
        value = TextViewHelper(textView)
    }

    /**
     * Kind 26, wrapping the field in a helper.
     */
    constructor(editText: EditText) {
        kind = 26
        value = EditTextHelper(editText)
    }

    /**
     * Leaves value null until it is assigned directly.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 17: the ContentInfo accessors and toString read this value.
     */
    constructor(contentInfo: ContentInfo) {
        kind = 17
        value = contentInfo
    }

    /**
     * Flattens every list in key order. If any element is a MergedTextBlock, returns one new block
     * whose text joins only those blocks with spaces but whose bounds come from all elements. For
     * example, [A] and [B, C] with only B merged gives B's text with the boxes of A, B and C.
     * Otherwise returns the first element, or null when all lists are empty.
     */
    fun combineBounds(): TextElement? {
        val elements = ArrayList<TextElement>()
        @Suppress("UNCHECKED_CAST")
        val target = value as SparseArray<List<TextElement>>
        for (i in 0 until target.size()) {
            elements.addAll(target.valueAt(i))
        }
        val blocks = ArrayList<MergedTextBlock>()
        for (element in elements) {
            if (element is MergedTextBlock) {
                blocks.add(element)
            }
        }
        if (blocks.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val text = blocks.joinToString(" ", transform = TextJoinTransform(12) as (MergedTextBlock) -> CharSequence)
            val bounds = ArrayList<BoundingBox>()
            for (element in elements) {
                bounds.addAll(element.getBounds())
            }
            return MergedTextBlock(text, bounds)
        }
        return elements.firstOrNull()
    }

    /**
     * Start is the bottom-left of the first box of the first element under the lowest key; end is
     * the bottom-right of the last box of the last element under the highest key. Any missing box
     * gives (0, 0). At least one key must exist, since keyAt(0) is read unguarded.
     */
    fun getCornerPoints(): Pair<AnchorPoint, AnchorPoint> {
        @Suppress("UNCHECKED_CAST")
        val target = value as SparseArray<List<TextElement>>
        val firstKey = target.keyAt(0)
        val firstBox = target.get(firstKey)?.firstOrNull()?.getBounds()?.firstOrNull()
        val start = if (firstBox != null) PointF(firstBox.left, firstBox.bottom) else PointF(0.0f, 0.0f)
        val lastKey = target.keyAt(target.size() - 1)
        val lastBox = target.get(lastKey)?.lastOrNull()?.getBounds()?.lastOrNull()
        val end = if (lastBox != null) PointF(lastBox.right, lastBox.bottom) else PointF(0.0f, 0.0f)
        val startPoint = AnchorPoint(start.x, start.y, firstKey)
        val endPoint = AnchorPoint(end.x, end.y, lastKey)
        return Pair(startPoint, endPoint)
    }

    /**
     * Only the first element of the first non-empty list decides the answer; empty lists are
     * skipped, and all-empty input gives false.
     */
    fun hasTextBlock(): Boolean {
        @Suppress("UNCHECKED_CAST")
        val target = value as SparseArray<List<TextElement>>
        for (i in 0 until target.size()) {
            val first = target.valueAt(i).firstOrNull()
            if (first != null) {
                return first is MergedTextBlock
            }
        }
        return false
    }

    /**
     * These three hooks act the same for every kind: no action is handled and no node is supplied.
     */
    fun onCommand(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    fun createNodeInfo(virtualViewId: Int): NodeInfo? {
        return null
    }

    fun findFocus(focus: Int): NodeInfo? {
        return null
    }

    /**
     * Forwards to the host's exporter with false as its third argument.
     */
    override fun exportFile(file: File, targetFileName: String) {
        (value as ExportHost).export.write(file, targetFileName, false)
    }

    /**
     * Null is stored as is. Scalars, strings and boxed arrays pass the check unchanged, primitive
     * arrays are converted, and any other type goes to Errors.illegalArgument with nothing stored.
     */
    fun putValue(key: String, value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val values = this.value as LinkedHashMap<String, Any?>
        var stored = value
        if (value != null) {
            val type = value::class
            // Primitive arrays are stored boxed; every other supported type is stored as is.
            if (type != Boolean::class && type != Byte::class && type != Int::class && type != Long::class &&
                type != Float::class && type != Double::class && type != String::class &&
                type != Array<Boolean>::class && type != Array<Byte>::class && type != Array<Int>::class &&
                type != Array<Long>::class && type != Array<Float>::class && type != Array<Double>::class &&
                type != Array<String>::class
            ) {
                // For example, an IntArray of 1 and 2 becomes an Array<Int> of 1 and 2.
                stored = when (type) {
                    BooleanArray::class -> (value as BooleanArray).toTypedArray()
                    ByteArray::class -> (value as ByteArray).toTypedArray()
                    IntArray::class -> (value as IntArray).toTypedArray()
                    LongArray::class -> (value as LongArray).toTypedArray()
                    FloatArray::class -> (value as FloatArray).toTypedArray()
                    DoubleArray::class -> (value as DoubleArray).toTypedArray()
                    else -> {
                        Errors.illegalArgument("Key " + key + " has invalid type " + type)
                        return
                    }
                }
            }
        }
        // A repeated key replaces the old value but keeps its first insertion position in the
        // LinkedHashMap.
        values[key] = stored
    }

    /**
     * Each entry goes through putValue separately, so the same type rules apply per key.
     */
    fun putAll(values: HashMap<String, Any?>) {
        for ((key, item) in values) {
            putValue(key, item)
        }
    }

    /**
     * The size check runs on the wrapped data before it is returned.
     */
    fun build(): WorkData {
        @Suppress("UNCHECKED_CAST")
        val data = WorkData(value as LinkedHashMap<String, Any?>)
        SharedHelpers.validateSize(data)
        return data
    }

    /**
     * A missing key yields an empty set; toSet copies the result so callers never modify the set
     * held by SharedPreferences.
     */
    fun getPages(): Set<String> {
        val prefs = value as SharedPreferences
        val set = prefs.getStringSet("pages", null)
        return (set ?: emptySet()).toSet()
    }

    /**
     * Replaces the whole stored set; commit writes synchronously and returns whether the write
     * succeeded.
     */
    fun setPages(namespaces: Set<String>): Boolean {
        val prefs = value as SharedPreferences
        return prefs.edit().putStringSet("pages", namespaces).commit()
    }

    /**
     * Sends this device's id as a JSON body in a POST to the devices path, with headers from
     * buildRequest, and returns the raw response bytes from the manager.
     */
    suspend fun fetchDirectory(session: RelaySession): ByteArray {
        val manager = value as RelayManager
        val payload = JSONObject().put("device_id", manager.deviceId).toString()
        val bytes = payload.toByteArray(Charsets.UTF_8)
        val request = buildRequest(session, "/v1/relay/devices")
        request.method("POST", bytes.toRequestBody("application/json".toMediaType()))
        return manager.execute(request.build(), 262144, "RELAY_DIRECTORY_FAILED")
    }

    /**
     * The four item callbacks pass positions and counts unchanged to the adapter; the
     * range-changed form passes a null payload.
     */
    override fun onItemRangeInserted(position: Int, count: Int) {
        (value as ItemsAdapter).notifyItemRangeInserted(position, count)
    }

    override fun onItemRangeRemoved(position: Int, count: Int) {
        (value as ItemsAdapter).notifyItemRangeRemoved(position, count)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        (value as ItemsAdapter).notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemRangeChanged(position: Int, count: Int) {
        (value as ItemsAdapter).notifyItemRangeChanged(position, count, null)
    }

    /**
     * The page callbacks are no-ops for every kind.
     */
    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
    }

    /**
     * The listener read from the menu view must be a TaggedRef holding a Toolbar. The toolbar's
     * own handler is asked first; if it declines, the forwarder's window callback gets the item
     * with feature id 0, the options panel. Any true result returns true, and no listener returns
     * false.
     */
    override fun onMenuItemClick(menu: MenuModel, menuItem: MenuItem): Boolean {
        val listener = (value as ActionMenuView).q0
        if (listener != null) {
            val toolbar = (listener as TaggedRef).ref as Toolbar
            val itemAction = if (toolbar.w0.onMenuItemSelected(menuItem)) {
                true
            } else {
                val itemListener = toolbar.y0
                if (itemListener != null) {
                    (itemListener as ToolbarMenuForwarder).actionBar.windowCallback.onMenuItemSelected(0, menuItem)
                } else {
                    false
                }
            }
            if (itemAction) {
                return true
            }
        }
        return false
    }

    /**
     * Forwards only when the menu view has a callback set.
     */
    override fun onPrepareMenu(menu: MenuModel) {
        val callback = (value as ActionMenuView).l0
        callback?.onPrepareMenu(menu)
    }

    /**
     * Acts only on an active task and clears the flag before the refresh and finish, so a second
     * disconnect does nothing.
     */
    override fun disconnect() {
        val task = (value as ExportHost).pendingTask
        if (task != null && task.active) {
            task.active = false
            task.owner.refresh()
            task.finish()
        }
    }

    /**
     * Accepts only a parameterized type whose first argument is a concrete class. An argument that
     * is a wildcard or a type variable is not a Class and is rejected with JsonTypeException. The
     * result is an empty EnumSet.
     */
    override fun createEnumSet(): Any {
        val type = value as Type
        if (type !is ParameterizedType) {
            throw JsonTypeException("Invalid EnumSet type: " + type.toString())
        }
        val elementType = type.actualTypeArguments[0]
        if (elementType !is Class<*>) {
            throw JsonTypeException("Invalid EnumSet type: " + type.toString())
        }
        // The element class is only known at runtime; the generic argument is erased.
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(elementType as Class<TimeUnit>)
    }

    /**
     * Copies the left, top and right insets into the layout and relayouts it, then returns the
     * insets unchanged so they are not consumed.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        val layout = value as InsetsLayout
        layout.insetLeft = insets.left()
        layout.insetTop = insets.top()
        layout.insetRight = insets.right()
        layout.applyInsets()
        return insets
    }

    /**
     * The ContentInfo accessors need a value that is a ContentInfo, as set by the kind 17
     * constructor.
     */
    override fun getClip(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun getFlags(): Int {
        return (value as ContentInfo).flags
    }

    override fun getSource(): Int {
        return (value as ContentInfo).source
    }

    override fun getWrapped(): ContentInfo {
        return value as ContentInfo
    }

    /**
     * Advertises the two features this listener handles to the WebView boundary.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    /**
     * Kind 12 ignores results. Other kinds copy the list into a new ArrayList so later changes to
     * the caller's list do not reach the completer; a non-list result throws ClassCastException.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            12 -> Unit
            else -> {
                val list = result as List<*>
                (value as ListCompleter).set(ArrayList(list))
            }
        }
    }

    /**
     * Kind 12 holds the session lock and always stops the opener. It logs and finishes closing
     * only when the state ordinal is 4, 5 or 6 and the failure is not a cancellation. Other kinds
     * fail the completer only on timeouts; every other error completes it with an empty list.
     */
    override fun onError(throwable: Throwable) {
        when (kind) {
            12 -> {
                val session = value as SessionController
                synchronized(session.lock) {
                    session.opener.stop()
                    val state = SessionStates.ordinalOf(session.state)
                    if ((state == 4 || state == 5 || state == 6) && throwable !is CancellationException) {
                        CameraLog.warn(
                            "CaptureSession",
                            "Opening session with fail " + SessionStates.nameOf(session.state),
                            throwable
                        )
                        session.finishClose()
                    }
                }
            }
            else -> {
                if (throwable is TimeoutException) {
                    (value as ListCompleter).setException(throwable)
                } else {
                    (value as ListCompleter).set(Collections.EMPTY_LIST)
                }
            }
        }
    }

    /**
     * Requires a relay base URL, failing with IllegalStateException when absent, plus the
     * remote_access feature. The base must already equal its normalized form minus the trailing
     * slash, so appending the relative path yields exactly one slash. Adds the bearer token,
     * device id, device record id and client type headers.
     */
    fun buildRequest(session: RelaySession, relativePath: String): Request.Builder {
        val account = session.account
        val enterpriseRelayBaseUrl = account.relayBaseUrl ?: error("Enterprise relay unavailable")
        require(
            account.features.contains("remote_access") &&
                ValidationUtils.normalizedBaseUrl(enterpriseRelayBaseUrl) == enterpriseRelayBaseUrl + "/"
        )
        val builder = Request.Builder()
        builder.url(enterpriseRelayBaseUrl + relativePath)
        builder.header("Authorization", "Bearer " + session.credentials.accessToken)
        builder.header("X-Device-ID", (value as RelayManager).deviceId)
        builder.header("X-Brironex-Device-Record-ID", session.deviceRecordId)
        builder.header("X-Brironex-Client-Type", "mobile")
        return builder
    }

    /**
     * Only kind 17 prints the wrapped ContentInfo; other kinds use the default text.
     */
    override fun toString(): String {
        return when (kind) {
            17 -> "ContentInfoCompat{" + (value as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    /**
     * Unwraps the message through the boundary interfaces. When the payload feature is supported,
     * type 0 becomes a string message and type 1 an array buffer; other types give null and the
     * message is dropped. Without the feature the legacy string data is used. getOrCreatePeer
     * reuses one reply proxy per underlying object.
     */
    override fun onPostMessage(
        webView: WebView,
        messageStruct: InvocationHandler,
        uri: Uri,
        isMainFrame: Boolean,
        publicMessageStruct: InvocationHandler
    ) {
        val legacyStruct = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebMessageBoundaryInterface::class.java, messageStruct
        ) as WebMessageBoundaryInterface
        val messagePorts = legacyStruct.ports
        val ports = arrayOfNulls<TaggedRef>(messagePorts.size)
        for (i in messagePorts.indices) {
            val port = TaggedRef(25)
            port.ref = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebMessagePortBoundaryInterface::class.java, messagePorts[i]
            ) as WebMessagePortBoundaryInterface
            ports[i] = port
        }
        val message: WebMessageData? = if (WebFeatures.messagePayload.isSupported()) {
            val payload = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebMessagePayloadBoundaryInterface::class.java, legacyStruct.messagePayload
            ) as WebMessagePayloadBoundaryInterface
            when (payload.type) {
                0 -> WebMessageData(payload.asString)
                1 -> WebMessageData(payload.asArrayBuffer)
                else -> null
            }
        } else {
            WebMessageData(legacyStruct.data)
        }
        if (message != null) {
            val boundaryInterface: IsomorphicObjectBoundaryInterface = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                JsReplyProxyBoundaryInterface::class.java, publicMessageStruct
            ) as JsReplyProxyBoundaryInterface
            val replyProxy = boundaryInterface.getOrCreatePeer(ReplyProxyFactory(boundaryInterface, 1)) as ReplyProxy
            (value as WebMessageHandler).onMessage(webView, message, uri, isMainFrame, replyProxy)
        }
    }

    /**
     * Searches subsets of candidates depth-first, always trying to include candidates[index]
     * before skipping it, so earlier candidates win. For [A, B] the order tried is {A, B}, {A},
     * {B}, then {}. The first subset that is fully supported and verified is returned, and the
     * worst case costs 2^n checks.
     */
    fun resolveFeatureGroup(
        request: FeatureRequest,
        candidates: ArrayList<CameraFeature>,
        index: Int,
        selected: List<CameraFeature>
    ): FeatureResolution {
        if (index >= candidates.size) {
            val features = request.requiredFeatures + selected
            CameraLog.debug(
                "DefaultFeatureGroupResolver",
                "getFeatureListResolvedByPriority: features = " + features + ", useCases = " + request.useCases
            )
            val cameraInfo = value as CameraInfoSource
            val group = FeatureGroup(features, 0)
            for (feature in features) {
                if (!feature.isSupported(request, cameraInfo)) {
                    CameraLog.debug("CameraInfoInternal", "$feature is not supported.")
                    return UnresolvedFeatures.INSTANCE
                }
            }
            // Both verification exceptions are logged and treated as an unsupported group rather
            // than propagated.
            try {
                FeatureGroupVerifier.verify(cameraInfo, request, group)
            } catch (e: IllegalArgumentException) {
                CameraLog.error("CameraInfoInternal", "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e)
                return UnresolvedFeatures.INSTANCE
            } catch (e: CameraAccessFailure) {
                CameraLog.error("CameraInfoInternal", "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e)
                return UnresolvedFeatures.INSTANCE
            }
            return ResolvedFeatures(FeatureGroup(features, 0))
        }
        val next = index + 1
        // Including the current candidate is tried first; the skip branch runs only if it fails.
        val withCurrent = resolveFeatureGroup(request, candidates, next, selected + candidates[index])
        if (withCurrent is ResolvedFeatures) {
            return withCurrent
        }
        return resolveFeatureGroup(request, candidates, next, selected)
    }

    /**
     * The first session is obtained with a null token; non-401 errors and a failing retry
     * propagate. Device records are checked strictly: one invalid or duplicate entry throws
     * IllegalArgumentException and no list is returned.
     */
    suspend fun listDevices(desktopOnly: Boolean): ArrayList<RelayDevice> {
        val sessions = (value as RelayManager).sessions
        val session = sessions.obtain(null)
        // A rejected token is refreshed once before the directory is fetched again.
        val bytes = try {
            fetchDirectory(session)
        } catch (e: RelayHttpException) {
            if (e.statusCode != 401) {
                throw e
            }
            val refreshed = sessions.obtain(session.credentials.accessToken)
            fetchDirectory(refreshed)
        }
        sessions.notifySuccess()

        val jsonObject = JSONObject(String(bytes, Charsets.UTF_8))
        val enterpriseRelayDeviceId = session.deviceRecordId
        val jsonArray = jsonObject.getJSONArray("devices")
        // Records the ids already seen, so add returns false on a duplicate and the require below
        // fails.
        val linkedSet = LinkedHashSet<String>()
        val length = jsonArray.length()
        val devices = ArrayList<RelayDevice>(length)
        for (i in 0 until length) {
            val device = jsonArray.getJSONObject(i)
            // Each field is read with a length bound; the record id must be in normalized form and
            // must not be this device's own record.
            val deviceRecord = ValidationUtils.readBoundedString(device, "device_record_id", 36)
            val deviceName = ValidationUtils.readBoundedString(device, "device_name", 128)
            val platform = ValidationUtils.readBoundedString(device, "platform", 8)
            val thumbprint = ValidationUtils.readBoundedString(device, "cert_sha256", 64)
            val relayNode = ValidationUtils.readBoundedString(device, "relay_node", 32)
            require(
                deviceRecord == ValidationUtils.normalizeRecordId(deviceRecord) &&
                    deviceRecord != enterpriseRelayDeviceId && linkedSet.add(deviceRecord)
            )
            // The name is also bounded at 128 UTF-8 bytes, so multibyte names can fail here; the
            // platform must be darwin or win32.
            require(
                deviceName.toByteArray(Charsets.UTF_8).size <= 128 &&
                    setOf("darwin", "win32").contains(platform)
            )
            // The certificate digest must be exactly 64 lowercase hex characters.
            require(Pattern.compile("[a-f0-9]{64}").matcher(thumbprint).matches())
            // For example, node-1 matches, while -node or a name longer than 32 characters does
            // not.
            require(Pattern.compile("[a-z0-9][a-z0-9-]{0,31}").matcher(relayNode).matches())
            // Only a JSON boolean true enables desktop; a missing field or the string "true" gives
            // false.
            devices.add(
                RelayDevice(
                    deviceRecord, deviceName, platform, thumbprint, relayNode,
                    device.opt("desktop_enabled") == true
                )
            )
        }
        // With desktopOnly false every validated device is kept in response order.
        val result = ArrayList<RelayDevice>()
        for (device in devices) {
            if (desktopOnly && !device.desktopEnabled) {
                continue
            }
            result.add(device)
        }
        return result
    }

    /**
     * Awaits the channel handshake, builds the transport on the io dispatcher and verifies it
     * against the peer's certificate digest. It then assembles the link, the endpoint and the
     * inbound and outbound tasks, numbered 0 and 1.
     */
    suspend fun connect(peer: RelayPeer, scope: RelayScope): RelayConnection {
        val manager = value as RelayManager
        val session = manager.sessions.obtain(null)
        val relayBaseUrl = checkNotNull(session.account.relayBaseUrl)
        val request = buildRequest(session, "/v1/relay/ws")
        request.header("Sec-WebSocket-Protocol", "brironex-relay.v1")
        val channel = RelayChannel(manager.sessions, session, peer.deviceRecordId, manager.httpClient, request.build())
        try {
            val verifier = PeerVerifier.DEFAULT
            val handshake = channel.awaitHandshake() as Handshake
            val transport = CoroutineLauncher.runIn(
                Dispatchers.IO,
                SuspendTask(BoundTask(scope, 5, handshake), null, 6)
            ) as Transport
            val verified = verifier.verify(transport, peer.certSha256, scope, null) as Transport
            val link = RelayLink(verified, channel, 0)
            val relayNode = checkNotNull(peer.relayNode)
            val url = "wss://" + relayBaseUrl.removePrefix("https://") + "/v1/relay/ws"
            val endpoint = RelayEndpoint(relayNode, url)
            val source = EndpointSource(endpoint)
            val inbound = ChannelTask(channel, scope, peer, null, 0)
            val outbound = ChannelTask(channel, scope, peer, null, 1)
            return RelayConnection(link, source, inbound, outbound)
        } catch (e: Throwable) {
            channel.close()
            throw e
        }
    }

    companion object {

        /**
         * Adds the desktop tag only for desktop-enabled devices; the other fields are copied
         * across unchanged.
         */
        @JvmStatic
        fun toRelayDevice(device: RelayDevice): RelayPeer {
            val tags = if (device.desktopEnabled) listOf("desktop") else emptyList()
            return RelayPeer(
                device.recordId, device.certSha256, emptyList<String>(), device.relayNode, tags,
                device.name, device.platform, true
            )
        }

        /**
         * Same handshake and verification as connect, but with an explicit server name, and the
         * channel is not closed on failure, so the caller owns cleanup.
         */
        @JvmStatic
        suspend fun connectRelay(
            channel: RelayChannel,
            context: RelayContext,
            peer: RelayPeer,
            serverName: String
        ): Any? {
            val verifier = PeerVerifier.DEFAULT
            val handshake = channel.awaitHandshake() as Handshake
            val transport = CoroutineLauncher.runIn(
                Dispatchers.IO,
                SuspendTask(BoundTask(context, 5, handshake), null, 6)
            ) as Transport
            return verifier.verify(transport, peer.certSha256, context, serverName)
        }

        /** Returns the use cases that [feature] still needs, or null when they are bound. */
        @JvmStatic
        fun findConflict(feature: CameraFeature, useCases: List<CameraUseCase>): FeatureConflict? {
            val hasImageCapture = useCases.any { it is ImageCaptureUseCase }
            val hasPreviewOrVideo = useCases.any { it is PreviewUseCase || UseCaseChecks.isVideoCapture(it) }
            // Ordinals 0 to 2 need a preview or video use case and ordinal 3 needs image capture;
            // for example, ordinal 3 with only a preview yields a conflict naming image capture.
            // Any other ordinal throws.
            val required = when (feature.featureType().ordinal) {
                0, 1, 2 -> if (hasPreviewOrVideo) null else "${UseCaseKind.PREVIEW} or ${UseCaseKind.VIDEO_CAPTURE}"
                3 -> if (hasImageCapture) null else UseCaseKind.IMAGE_CAPTURE.toString()
                else -> throw NoWhenBranchMatchedException()
            }
            if (required != null) {
                return FeatureConflict(required, feature)
            }
            return null
        }
    }
}
