/*
 * Bundles several unrelated roles in one class whose untyped fields each constructor fills
 * differently. Each method casts those fields back to what its matching constructor stored, so a
 * method only works on an instance built by that constructor. The four-argument constructor serves
 * the desktop directory: fetchDesktopResponse fetches raw JSON, the two fetchDesktop methods turn
 * it into ClientHello records, and getCachedDesktops serves a server list under a lock. The
 * no-argument constructor backs camera binding, the PoolSetup constructor backs lazily built
 * pools, and the Context constructor reads calendar cell styles.
 */
package unnamed

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.os.Trace
import com.google.android.material.resources.MaterialAttributes
import android.util.SparseArray
import com.facebook.imagepipeline.memory.AshmemMemoryChunkPool
import com.facebook.imagepipeline.memory.BufferMemoryChunkPool
import com.facebook.imagepipeline.memory.NativeMemoryChunkPool
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

class DesktopDirectory {
    /**
     * Set by every constructor to a different object: a calendar cell style, a plain lock object,
     * the PoolSetup, or the DirectoryFetcher.
     */
    @JvmField
    val settings: Any?
    @JvmField
    var cache: Any? = null
    /**
     * The remaining fields change meaning with the constructor, and methods cast each one to the
     * type that their constructor placed there.
     */
    @JvmField
    var cameraManager: Any? = null
    @JvmField
    var chunkPage: Any? = null
    @JvmField
    var attachedKeys: Any? = null
    @JvmField
    var createCentralListener: Any? = null
    @JvmField
    var cameraXHolder: Any? = null
    @JvmField
    var queue: Any? = null

    /**
     * Resolves a theme attribute to a style and reads the calendar styleable from it, throwing if
     * the attribute cannot be resolved.
     */
    constructor(context: Context) {
        val array: TypedArray = context.obtainStyledAttributes(
            MaterialAttributes.resolveTypedValueOrThrow(
                context,
                2130903884,
                com.google.android.material.datepicker.MaterialCalendar::class.java.canonicalName
            ).data,
            StyleableArrays.calendar
        )
        // Each styleable index gives one cell style, and an unset index yields resource id 0,
        // which is passed to create as is.
        this.settings = CalendarCellStyle.create(context, array.getResourceId(4, 0))
        this.chunkPage = CalendarCellStyle.create(context, array.getResourceId(2, 0))
        this.createCentralListener = CalendarCellStyle.create(context, array.getResourceId(3, 0))
        this.cache = CalendarCellStyle.create(context, array.getResourceId(5, 0))
        // Index 7 is read as a color state list, and only its default color is copied into the new
        // Paint.
        val list = StyleResources.getColorStateList(context, array, 7)
        this.cameraManager = CalendarCellStyle.create(context, array.getResourceId(9, 0))
        this.cameraXHolder = CalendarCellStyle.create(context, array.getResourceId(8, 0))
        this.queue = CalendarCellStyle.create(context, array.getResourceId(10, 0))
        val paint = Paint()
        this.attachedKeys = paint
        paint.color = list.defaultColor
        // Recycled last, because every read above needs the array still open.
        array.recycle()
    }

    /**
     * Sets up camera binding state: settings is the monitor that getCameraInfo synchronizes on,
     * chunkPage maps camera set keys to info entries, and attachedKeys collects lifecycle keys for
     * unbindAll.
     */
    constructor() {
        this.settings = Any()
        this.cache = ProviderDefaults.initial
        // The instance is created under the shared lock, so every object built this way gets the
        // same RequestBuilder even when several are constructed at once.
        val y = synchronized(RequestBuilder.instanceLock) {
            if (RequestBuilder.instance == null) {
                RequestBuilder.instance = RequestBuilder(0)
            }
            RequestBuilder.instance
        }

        this.cameraManager = y
        this.chunkPage = HashMap<Any, Any>()
        this.attachedKeys = HashSet<Any>()
    }

    /**
     * Only settings is set; the pool fields stay null so that getStrategy, getChunkPool and
     * getPool build them on first use.
     */
    constructor(store: PoolSetup) {
        this.settings = store
    }

    /**
     * settings fetches the desktop list, createCentralListener fetches the server list, cache is
     * the clock, cameraManager is the optional preference store, cameraXHolder is the optional
     * override and queue guards getCachedDesktops. chunkPage and attachedKeys start null, meaning
     * no list is loaded and no fetch time is known.
     */
    constructor(
        unused: DirectoryFetcher,
        textureProcessorPool: ConfigFetcher,
        textureProcessorCache: ReusableWrapper?,
        lowMemoryMondule: ServerOverride?
    ) {
        val unused2 = SystemTimeSource.instance
        this.settings = unused
        this.createCentralListener = textureProcessorPool
        this.cache = unused2
        this.cameraManager = textureProcessorCache
        this.cameraXHolder = lowMemoryMondule

        val globalSubtitleManager = DirectoryLock()
        this.queue = globalSubtitleManager
    }

    /**
     * Returns every well-formed entry that offers the requested service and drops malformed ones
     * instead of failing. Only an unparsable response raises invalid_desktop_directory. Addresses
     * and relay are always empty here, and platform is kept only for the desktop service.
     */
    suspend fun fetchDesktopDevices(moduleStrategy: String): List<ClientHello> {

        val response = fetchDesktopResponse()
        val desktops = try {
            val root: JSONObject = JSONObject(response)
            // A missing desktops key gives an empty array, so the result is an empty list rather
            // than an error.
            val array = root.optJSONArray("desktops") ?: JSONArray()
            array
        } catch (cause: Exception) {
            throw ServiceException("invalid_desktop_directory", cause)
        }

        return (0 until desktops.length()).mapNotNull { index ->
            val desktop = desktops.optJSONObject(index) ?: return@mapNotNull null
            val deviceId = desktop.optString("device_id")
            // A malformed services array skips the entry, a missing one means CLI only.
            val services = if (desktop.isNull("services")) {
                listOf("cli")
            } else {
                runCatching {
                    val servicesJson = desktop.getJSONArray("services")
                    (0 until servicesJson.length()).map { i -> servicesJson.getString(i) }
                }.getOrNull()
            }
            // An entry survives only if it has a non-empty device_id, an actual boolean online
            // value (the string "true" fails), a service list that contains moduleStrategy, and a
            // cert_sha256 of exactly 64 hex digits. For example, 63 hex digits, or 64 characters
            // that include a 'g', drop the entry.
            if (deviceId.isNotEmpty()
                && desktop.opt("online") is Boolean
                && services != null && services.contains(moduleStrategy)
                && Pattern.compile("[a-fA-F0-9]{64}").matcher(desktop.optString("cert_sha256")).matches()) {
                ClientHello(
                    deviceId = deviceId,
                    pinnedCertSha256 = desktop.getString("cert_sha256"),
                    ipv4Candidates = emptyList(),
                    relayNode = null,
                    services = services,
                    deviceName = desktop.optString("device_name"),
                    platform = if (moduleStrategy == "desktop") desktop.optString("platform") else "",
                    online = desktop.getBoolean("online")
                )
            } else {
                null
            }
        }
    }

    /**
     * Looks up one device and is stricter than the list version. A missing entry, a bad
     * certificate or an absent service raise the service-specific disabled code, and any other
     * parse failure becomes invalid_desktop_directory.
     */
    suspend fun fetchDesktopDevice(
        deviceId: String,
        moduleStrategy: String
    ): ClientHello {

        val response = fetchDesktopResponse()
        // remote_desktop_disabled for the desktop service and remote_access_disabled for every
        // other one, so the caller learns which feature is unavailable.
        val onlyModuleMessage = if (moduleStrategy == "desktop") {
            "remote_desktop_disabled"
        } else {
            "remote_access_disabled"
        }
        val desktops = try {
            val root: JSONObject = JSONObject(response)
            val array = root.optJSONArray("desktops") ?: JSONArray()
            array
        } catch (cause: Exception) {
            throw ServiceException("invalid_desktop_directory", cause)
        }
        try {
            val entries = (0 until desktops.length()).mapNotNull { index -> desktops.optJSONObject(index) }
            // The first entry with a matching id wins, and later duplicates are ignored.
            val desktop: JSONObject = entries.firstOrNull { it.optString("device_id") == deviceId }
                ?: throw ServiceException(onlyModuleMessage)
            val services = if (desktop.isNull("services")) {
                listOf("cli")
            } else {
                // Unlike the list version, a malformed services array throws here and surfaces as
                // invalid_desktop_directory.
                WebViewFeatures.stringList(desktop.getJSONArray("services"))
            }
            val certSha256 = desktop.getString("cert_sha256")
            // The certificate must match the full 64-hex pattern in any letter case, and it is
            // stored without case normalization.
            if (!Pattern.compile("[a-fA-F0-9]{64}").matcher(certSha256).matches()
                || moduleStrategy !in services) {
                throw ServiceException(onlyModuleMessage)
            }
            return ClientHello(
                deviceId = deviceId,
                pinnedCertSha256 = certSha256,
                ipv4Candidates = WebViewFeatures.stringList(desktop.optJSONArray("addresses") ?: JSONArray()),
                relayNode = desktop.optString("relay_node").takeUnless { it.isBlank() || it == "null" },
                services = services,
                deviceName = desktop.optString("device_name"),
                platform = desktop.optString("platform"),
                online = desktop.optBoolean("online")
            )
        } catch (cause: ServiceException) {
            // Rethrown unchanged so the disabled codes above are not rewrapped by the generic
            // handler below.
            throw cause
        } catch (cause: Exception) {
            throw ServiceException("invalid_desktop_directory", cause)
        }
    }

    /**
     * Every directory read goes through here. HTTP 401, 403 and 404 from the fetcher become
     * remote_access_disabled with the original exception as cause, and all other errors propagate
     * unchanged.
     */
    suspend fun fetchDesktopResponse(): String {
        try {
            return (this.settings as DirectoryFetcher).invoke() as String
        } catch (cause: ServiceException) {
            val reason = when (cause.code) {
                "http_401", "http_403", "http_404" -> ServiceException("remote_access_disabled", cause)
                else -> cause
            }
            throw reason
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun getCachedDesktops(): List<Any?> {
        val getUtmMetadata = this.cache as TimeSource
        val lastForcedRefreshTimestamp = this.cameraManager as ReusableWrapper?
        var result: List<Any?> = emptyList()
        val lock = this.queue as DirectoryLock
        lock.lock()
        try {
            val override = this.cameraXHolder as ServerOverride?
            if (override != null) {
                val server = override.server
                if (server != null) {
                    result = listOf(server)
                    return result
                }
            }
            // On the first call the stored preference string is parsed. A missing store, a missing
            // key or a parse failure leaves an empty list.
            if (this.chunkPage == null) {
                val stored = if (lastForcedRefreshTimestamp != null) {
                    runCatching {
                        val string = (lastForcedRefreshTimestamp.holder as PrefsHolder).prefs.getString(
                            "https://api.brironex.ai/",
                            null
                        )
                        if (string != null) {
                            WebViewFeatures.parseList(string)
                        } else {
                            null
                        }
                    }.getOrNull()
                } else {
                    null
                }
                // Once chunkPage is non-null it is never reloaded from preferences, and only a
                // successful fetch replaces it.
                this.chunkPage = (stored as List<Any?>?) ?: result
            }

            // A fetched list stays valid for one hour.
            val lastForcedRefreshTimestamp2 = this.attachedKeys as Long?
            if (lastForcedRefreshTimestamp2 != null) {
                // Example: a fetch at 1,000,000 ms with the clock now at 2,000,000 ms gives an age
                // of 1,000,000, inside the 3,600,000 ms window, so the cached list returns without
                // a fetch. A clock that moved backwards gives a negative age and forces a refresh.
                val age = (getUtmMetadata.invoke() as Number).toLong() - lastForcedRefreshTimestamp2
                if (0L <= age && age < 3_600_000L) {
                    val devices = this.chunkPage as List<Any?>?
                    if (devices != null) {
                        result = devices
                    }
                    return result
                }
            }

            try {
                val response = (this.createCentralListener as ConfigFetcher).invoke() as String
                // The data field holds the list as a JSON string. It is parsed for memory, and the
                // raw string is saved to the preference store.
                val string = JSONObject(response).getString("data")
                this.chunkPage = WebViewFeatures.parseList(string)
                // The timestamp changes only after a successful parse, so a failed fetch leaves no
                // fresh timestamp and the next call tries again.
                this.attachedKeys = getUtmMetadata.invoke() as Long
                lastForcedRefreshTimestamp?.save(string)
            } catch (cause: CancellationException) {
                // Cancellation still propagates so the coroutine stops, and the lock is still
                // released by finally.
                throw cause
            } catch (cause: Exception) {
                // Fall back to the cached list.
            }
            val devices = this.chunkPage as List<Any?>?
            if (devices != null) {
                result = devices
            }
            return result
        } finally {
            lock.unlock(null)
        }
    }

    /**
     * Builds the pool host once, chosen by poolType, and caches it in cache; later calls return
     * the cached host whatever poolType says. legacy_default_params uses built-in default params,
     * while legacy and any unrecognized type fall through to a CaptureRequest built with the
     * configured defaultParams.
     */
    fun getStrategy(): ParentHost {
        val config = this.settings as PoolSetup
        val tracker = config.defaultTracker as PlatformCompat
        val registry = config.trimRegistry as RecoveryDialogs
        if (this.cache == null) {
            when (config.poolType as String) {
                "legacy_default_params" -> {
                    this.cache = CaptureRequest(registry, PoolParamsDefaults.get(), tracker)
                    return this.cache as ParentHost
                }
                "legacy" -> {
                }
                "experimental" -> {
                    PlatformCompat.prepare()
                    val host = SimpleParentHost()
                    HashSet<Any>()
                    SparseArray<Any>()

                    this.cache = host
                    return this.cache as ParentHost
                }
                "dummy_with_tracking" -> {
                    val recoveryDialogs = RecoveryDialogs()
                    Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())

                    this.cache = recoveryDialogs
                    return this.cache as ParentHost
                }
                "dummy" -> {
                    this.cache = EmptyParentHost()
                    return this.cache as ParentHost
                }
            }

            this.cache = CaptureRequest(registry, config.defaultParams as PoolSettings, tracker)
        }
        return this.cache as ParentHost
    }

    /**
     * Returns one CameraInfoEntry per pair of camera id and compatibility id, creating it on first
     * request. The lookup and insert run under the settings monitor, so concurrent callers receive
     * the same entry. Needs a CameraXHolder assigned to cameraXHolder.
     */
    fun getCameraInfo(cameraSelector: RecordingSessionStore): CameraInfoEntry {
        // The trace section covers the whole lookup and is closed in finally even if selection
        // throws.
        Trace.beginSection(NumberUtils.truncateTag("CX:getCameraInfo"))
        try {
            val holder = this.cameraXHolder as CameraXHolder
            val cameraInfo = cameraSelector.select(holder.repository.cameras()).info()
            val config = resolveCameras(this, cameraSelector)
            val cameraId = cameraInfo.cameraId()
            val key = CameraSetKey(arrayListOf(cameraId), config.compatibilityId)
            @Suppress("UNCHECKED_CAST")
            val entry = synchronized(this.settings!!) {
                val infoMap = this.chunkPage as HashMap<Any?, Any?>
                var cached = infoMap[key]
                if (cached == null) {
                    cached = CameraInfoEntry(cameraInfo, config)
                    infoMap[key] = cached
                }
                cached
            }
            return entry as CameraInfoEntry
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Builds the chunk factory once. Type 0 selects the native pool, 1 the buffer pool and 2 the
     * ashmem pool, each constructed reflectively from the chunk params, tracker and trim registry
     * and cached in its own field. Any other type logs an illegal argument and returns null.
     */
    fun getChunkPool(chunkType: Int): ChunkFactory? {
        if (this.queue == null) {
            val config = this.settings as PoolSetup
            val tracker = config.chunkTracker as PlatformCompat
            val params = config.chunkParams as PoolSettings
            val registry = config.trimRegistry as RecoveryDialogs
            val pool: ChunkPool?
            when (chunkType) {
                0 -> {
                    if (this.cameraXHolder == null) {
                        // Reflection errors are reported and become a null pool, which the check
                        // below turns into a null result.
                        this.cameraXHolder = try {
                            NativeMemoryChunkPool::class.java
                                .getConstructor(TrimRegistry::class.java, PoolSettings::class.java, StatsTracker::class.java)
                                .newInstance(registry, params, tracker) as ChunkPool
                        } catch (e: ClassNotFoundException) {
                            ErrorLog.report(e)
                            null
                        } catch (e: IllegalAccessException) {
                            ErrorLog.report(e)
                            null
                        } catch (e: InstantiationException) {
                            ErrorLog.report(e)
                            null
                        } catch (e: NoSuchMethodException) {
                            ErrorLog.report(e)
                            null
                        } catch (e: InvocationTargetException) {
                            ErrorLog.report(e)
                            null
                        }
                    }
                    pool = this.cameraXHolder as ChunkPool?
                }
                1 -> {
                    if (this.cameraManager == null) {
                        // Unlike the native case, construction failures here are dropped without a
                        // report.
                        this.cameraManager = try {
                            BufferMemoryChunkPool::class.java
                                .getConstructor(TrimRegistry::class.java, PoolSettings::class.java, StatsTracker::class.java)
                                .newInstance(registry, params, tracker) as ChunkPool
                        } catch (e: ClassNotFoundException) {
                            null
                        } catch (e: IllegalAccessException) {
                            null
                        } catch (e: InstantiationException) {
                            null
                        } catch (e: NoSuchMethodException) {
                            null
                        } catch (e: InvocationTargetException) {
                            null
                        }
                    }
                    pool = this.cameraManager as ChunkPool?
                }
                2 -> {
                    if (this.createCentralListener == null) {
                        this.createCentralListener = try {
                            AshmemMemoryChunkPool::class.java
                                .getConstructor(TrimRegistry::class.java, PoolSettings::class.java, StatsTracker::class.java)
                                .newInstance(registry, params, tracker) as ChunkPool
                        } catch (e: ClassNotFoundException) {
                            null
                        } catch (e: IllegalAccessException) {
                            null
                        } catch (e: InstantiationException) {
                            null
                        } catch (e: NoSuchMethodException) {
                            null
                        } catch (e: InvocationTargetException) {
                            null
                        }
                    }
                    pool = this.createCentralListener as ChunkPool?
                }
                else -> {
                    Logger2.illegalArgument("Invalid MemoryChunkType")
                    return null
                }
            }
            val message = Texts.join(chunkType, "failed to get pool for chunk type: ")
            // Without a pool, queue stays null, so a later call retries construction.
            if (pool == null) {
                Checks.failNull(message)
                return null
            }
            ChunkFactory.shared
            // getPool runs first so that the small-byte pool exists before the factory is cached.
            getPool()
            this.queue = ChunkFactory()
        }
        return this.queue as ChunkFactory?
    }

    /**
     * Lazily creates the small-byte pool from smallByteParams and then the SimpleParentHost cached
     * in chunkPage. Because both are cached, the pool is built at most once per instance.
     */
    fun getPool(): SimpleParentHost {
        if (this.chunkPage == null) {
            if (this.attachedKeys == null) {
                val config = this.settings as PoolSetup
                val registry = config.trimRegistry as RecoveryDialogs
                val params = config.smallByteParams as PoolSettings
                val tracker = config.smallByteTracker as PlatformCompat
                this.attachedKeys = SharedBytePool(registry, params, tracker)
            }
            val host = SimpleParentHost()
            NodeInfoExtraDelegate.checkValue(true)
            this.chunkPage = host
        }
        return this.chunkPage as SimpleParentHost
    }

    @Suppress("UNCHECKED_CAST")
    fun unbindAll() {
        Trace.beginSection(NumberUtils.truncateTag("CX:unbindAll"))
        try {
            AndroidUtils.checkMainThread()
            dispatchState(this, 0)
            (this.cameraManager as RequestBuilder).unbindKeys(this.attachedKeys as HashSet<Any?>)
        } finally {
            Trace.endSection()
        }
    }

    companion object {
        @JvmField
        val sharedToken: WebViewFeatures = WebViewFeatures(15)

        /**
         * Returns SnapshotDefaults.instance as the camera configuration, whose compatibilityId
         * becomes part of the cache keys for info entries and bound cameras.
         */
        @JvmStatic
        fun resolveCameras(
            factory: DesktopDirectory,
            cameraSelector: RecordingSessionStore
        ): NoteSnapshotEquality {
            for (filter in cameraSelector.filters) {
                val cameraSelector2 = SharedHolder.defaultValue
                if (cameraSelector2 != cameraSelector2) {
                    synchronized(ContentHelper.configLock) {
                        ContentHelper.configs.get(cameraSelector2)
                    }
                    factory.queue as Context
                }
            }

            return SnapshotDefaults.instance
        }

        @JvmStatic
        fun dispatchState(factory: DesktopDirectory, connected: Int) {
            val psp = factory.cameraXHolder as CameraXHolder? ?: return
            val prefs = psp.runtime
            if (prefs == null) {
                Logger2.illegalState("CameraX not initialized yet.")
                return
            }
            val modeState = prefs.modeState
            val oldConnectedValue: Int
            val indexWrapper: ArrayList<ModeAwareCamera>
            synchronized(modeState.modeLock) {
                oldConnectedValue = modeState.mode
                if (connected == oldConnectedValue) {
                    return
                }
                modeState.mode = connected
                // Listeners are copied under the mode lock and updated after it is released, so no
                // listener lock is taken while the mode lock is held.
                indexWrapper = ArrayList(modeState.listeners)

                // Leaving mode 2 discards the pending entries.
                if (oldConnectedValue == 2 && connected != 2) {
                    modeState.pending.clear()
                }
            }

            // Each listener gets 2 when the new mode is 2 and 1 otherwise. refresh runs only when
            // mode 2 is entered or left, so 0 to 2 and 2 to 0 refresh, while 0 to 1 does not.
            for (i in indexWrapper) {
                synchronized(i.stateLock) {
                    i.cameraMode = if (connected == 2) 2 else 1
                    val value1 = oldConnectedValue != 2 && connected == 2
                    val other = !(oldConnectedValue != 2 || connected == 2)
                    if (value1 || other) {
                        i.refresh()
                    }
                }
            }
        }

        /**
         * Binds the batch's use cases to a camera for one lifecycle owner on the main thread. The
         * selected camera is marked active, an existing adapter is reused when one matches the
         * owner and camera set, and a use case already bound under another owner is refused.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun bindToLifecycleInternal(
            factory: DesktopDirectory,
            lifecycleOwner: LifecycleSource,
            cameraSelector: RecordingSessionStore,
            imageLocation: UseCaseBatch
        ): BoundCamera {

            val infoSource = PrefsStore.defaultInstance
            Trace.beginSection(NumberUtils.truncateTag("CX:bindToLifecycle-internal"))
            try {
                AndroidUtils.checkMainThread()
                // Get a CameraInternal for binding
                val instance = factory.cameraXHolder as CameraXHolder
                val cameraInternal = cameraSelector.select(instance.repository.cameras())
                cameraInternal.markActive(true)

                val cachedCameraInternal = factory.getCameraInfo(cameraSelector)
                val virtualCameraInfo = (cachedCameraInternal.config as NoteSnapshotEquality).compatibilityId
                val virtualCameras = arrayListOf(cachedCameraInternal.info.cameraId())

                val cacheKey = CameraSetKey(virtualCameras, virtualCameraInfo)
                val cameraManager = factory.cameraManager as RequestBuilder
                // The owner is matched by its identity hash rather than by equals.
                val existingAdapter = synchronized(cameraManager.cameraLock) {
                    // Check if there's a compatible CameraUseCaseAdapter that can be reused.
                    (cameraManager.cameraMap as HashMap<Any?, Any?>)[
                        LifecycleKey(System.identityHashCode(lifecycleOwner), cacheKey)
                    ] as BoundCamera?
                }
                val cameraManager2 = factory.cameraManager as RequestBuilder
                val lifecycleOwnerCameras: Collection<*>
                // An unmodifiable view of all bound cameras is taken under the lock and scanned
                // after it is released.
                synchronized(cameraManager2.cameraLock) {
                    lifecycleOwnerCameras =
                        Collections.unmodifiableCollection((cameraManager2.cameraMap as HashMap<Any?, Any?>).values)
                }
                for (useCase in imageLocation.useCases as List<*>) {
                    for (cameraWithLifecycle in lifecycleOwnerCameras) {
                        cameraWithLifecycle as BoundCamera
                        val isBound: Boolean
                        synchronized(cameraWithLifecycle.useCaseLock) {
                            isBound = cameraWithLifecycle.adapter
                                .attachedUseCases()
                                .contains(useCase)
                        }
                        // The same use case under the same owner is accepted, so binding it again
                        // is not an error.
                        if (isBound && cameraWithLifecycle.owner() != lifecycleOwner) {
                            throw IllegalStateException(
                                String.format(
                                    "Use case %s already bound to a different lifecycle.",
                                    useCase
                                )
                            )
                        }
                    }
                }

                // Create the CameraUseCaseAdapter if it doesn't exist.
                val cameraUseCaseAdapter: BoundCamera =
                    existingAdapter ?: run {
                        val cameraManager3 = factory.cameraManager as RequestBuilder
                        val cameraFactory = (factory.cameraXHolder as CameraXHolder).factoryBundle
                            ?: throw IllegalStateException("CameraX not initialized yet.")
                        // A new adapter needs the factory bundle from the holder. Without it,
                        // binding fails with IllegalStateException before anything is created.
                        cameraManager3.create(
                            lifecycleOwner,
                            AdapterConfig(
                                cameraInternal,
                                null,
                                cachedCameraInternal,
                                null,
                                infoSource,
                                infoSource,
                                cameraFactory.cameraModeState as CameraModeState,
                                cameraFactory.surfaceManager as SurfaceManagerRef,
                                cameraFactory.configFactory as ConfigFactoryRef
                            )
                        )
                    }

                // Bind specified UseCases
                if ((imageLocation.useCases as List<*>).isNotEmpty()) {
                    val cameraManager4 = factory.cameraManager as RequestBuilder
                    val processorManager = (factory.cameraXHolder as CameraXHolder).runtime
                        ?: throw IllegalStateException("CameraX not initialized yet.")
                    // After binding, the key is recorded so that unbindAll can release this
                    // owner's camera later.
                    cameraManager4.bind(cameraUseCaseAdapter, imageLocation, processorManager.modeState)
                    (factory.attachedKeys as HashSet<Any?>).add(
                        LifecycleKey(System.identityHashCode(lifecycleOwner), cacheKey)
                    )
                }
                // Returned even when the batch has no use cases; in that case nothing is bound or
                // recorded.
                return cameraUseCaseAdapter
            } finally {
                Trace.endSection()
            }
        }

    }

}
