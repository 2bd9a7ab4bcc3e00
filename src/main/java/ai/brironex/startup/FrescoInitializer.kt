/*
 * Starts the image pipeline once at app start: it sets a shared initialized flag, loads the native
 * code by reflection or installs a fallback loader, and sets up ImageFactoryHolder with a
 * PipelineConfig. Each missing piece is then built on demand, in dependency order: sparse key
 * mapper, memory pools and primary cache feed a ProducerConfig, which with a PoolSource feeds a
 * PipelineCore, which feeds the FetchDecodeConfig stored as the pipeline factory. Every piece is
 * built only while its slot is null, so a second call reuses what exists. ImageCacheHolder.shared
 * and SharedState.instance are then created if absent, and a missing holder instance ends in
 * Checks.fail.
 */
package ai.brironex.startup

import android.content.Context
import android.util.Log
import java.lang.reflect.InvocationTargetException
import unnamed.AndroidUtils2
import unnamed.AppUtils2
import unnamed.CacheStats
import unnamed.Checks
import unnamed.ChipSelectionState
import unnamed.ColumnIndex
import unnamed.FetchDecodeConfig
import unnamed.ImageCacheHolder
import unnamed.ImageFactoryHolder
import androidx.startup.Initializer
import unnamed.Logger4
import unnamed.NativeLoaderHolder
import unnamed.PipelineConfig
import unnamed.PipelineCore
import unnamed.PoolSource
import unnamed.ProducerConfig
import unnamed.RecoveryDialogs
import unnamed.SharedState
import unnamed.SparseKeyMapper
import unnamed.StyleDefaults

/**
 * App Startup initializer for the Fresco image loading library.
 *
 * Dependencies: [TimberInitializer]
 */
class FrescoInitializer : Initializer<Unit> {

    /**
     * The order is fixed: the native loader is resolved before ImageFactoryHolder.setup, and setup
     * must run before ImageFactoryHolder.instance is read and the pipeline is built from it.
     */
    override fun create(context: Context) {
        AndroidUtils2.ensureInstance()

        // Warn when Fresco is set up more than once
        if (ColumnIndex.initialized) {
            // A repeat call only logs this warning and does not return, so the rest still runs;
            // pieces already built survive because of the null checks further down.
            Log.println(
                Log.WARN,
                "unknown:" + ColumnIndex::class.java.simpleName,
                "Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!",
            )
        } else {
            ColumnIndex.initialized = true
        }

        // Load the native code unless a loader is already installed
        var nativeCodeReady: Boolean
        // The delegate is read while holding the NativeLoaderHolder class monitor, and the result
        // is copied into a local so the check below runs outside the lock.
        synchronized(NativeLoaderHolder::class.java) {
            nativeCodeReady = NativeLoaderHolder.delegate != null
        }
        if (!nativeCodeReady) {
            AndroidUtils2.ensureInstance()
            try {
                // The class is found by name at run time, so its absence shows up as
                // ClassNotFoundException. Each of the four reflective failures installs a
                // RecoveryDialogs loader, and startup goes on without the native initializer.
                // InvocationTargetException covers an exception thrown inside init itself.
                val nativeCodeInitializerClass = Class.forName("com.facebook.imagepipeline.nativecode.NativeCodeInitializer")
                val init = nativeCodeInitializerClass.getMethod("init", Context::class.java)
                // init is invoked as a static method, so the receiver is null.
                init.invoke(null, context)
            } catch (e: ClassNotFoundException) {
                NativeLoaderHolder.install(RecoveryDialogs())
            } catch (e: IllegalAccessException) {
                NativeLoaderHolder.install(RecoveryDialogs())
            } catch (e: InvocationTargetException) {
                NativeLoaderHolder.install(RecoveryDialogs())
            } catch (e: NoSuchMethodException) {
                NativeLoaderHolder.install(RecoveryDialogs())
            } finally {
                // This runs after the native init succeeds and after a fallback loader is
                // installed.
                AndroidUtils2.ensureInstance()
            }
        }

        // The application context is used rather than the caller's context, so the pipeline config
        // does not keep a shorter-lived context alive.
        val appContext = context.applicationContext
        // Setup runs while holding the ImageFactoryHolder class monitor, so two threads cannot
        // interleave their setup calls.
        synchronized(ImageFactoryHolder::class.java) {
            AndroidUtils2.ensureInstance()
            val chipSelectionState = ChipSelectionState(appContext)
            ImageFactoryHolder.setup(PipelineConfig(chipSelectionState))
            AndroidUtils2.ensureInstance()
        }
        AndroidUtils2.ensureInstance()

        // If the instance is still null after setup, control skips to Checks.fail at the end.
        val imageFactoryHolder = ImageFactoryHolder.instance
        if (imageFactoryHolder != null) {
            // Build the pipeline parts that are still missing
            if (ImageFactoryHolder.pipelineFactory == null) {
                val handoffQueue = imageFactoryHolder.handoffQueue
                val bufferedDiskCache = imageFactoryHolder.bufferedDiskCache
                val config = imageFactoryHolder.config
                val configContext = config.context
                if (imageFactoryHolder.pipelineCore == null) {
                    val contentResolver = configContext.applicationContext.contentResolver
                    if (imageFactoryHolder.producerConfig == null) {
                        val poolSetup = config.poolSetup
                        // The mapper is stored on poolSetup, so later reads of
                        // poolSetup.sparseKeyMapper return the same object.
                        if (poolSetup.sparseKeyMapper == null) {
                            val params = poolSetup.params
                            poolSetup.sparseKeyMapper = SparseKeyMapper(
                                params.trimRegistry,
                                params.poolStats,
                                params.poolLimits,
                            )
                        }
                        val sparseKeyMapper = poolSetup.sparseKeyMapper
                        // initPools and initPoolBackend run only on the call that first fills
                        // memoryPools.
                        if (imageFactoryHolder.memoryPools == null) {
                            imageFactoryHolder.initPools()
                            imageFactoryHolder.initPoolBackend()
                            imageFactoryHolder.memoryPools = AppUtils2()
                        }
                        val memoryPools = imageFactoryHolder.memoryPools
                        val progressiveConfig = config.progressiveConfig
                        val executorSupplier = config.executorSupplier
                        val imageDecoder = config.imageDecoder
                        val bufferFactory = poolSetup.getBufferFactory(0)
                        poolSetup.getStreams()
                        // Only the path that builds ProducerConfig reaches this check; the same
                        // check at the later step covers the path where ProducerConfig already
                        // existed.
                        if (imageFactoryHolder.primaryCache == null) {
                            imageFactoryHolder.prepareCaches()
                            imageFactoryHolder.primaryCache = CacheStats(11)
                        }
                        val primaryCache = imageFactoryHolder.primaryCache
                        imageFactoryHolder.getPools()
                        val cacheKeyFactory = config.cacheKeyFactory
                        imageFactoryHolder.getWebpBitmapFactory()
                        val referenceFactory = imageFactoryHolder.referenceFactory

                        // The config is filled from three sources: the context's resources, the
                        // holder's pools and cache, and the pipeline config. It is stored back on
                        // the holder, so this block runs once.
                        val producerConfig = ProducerConfig(0)
                        producerConfig.contentResolver = configContext.applicationContext.contentResolver
                        producerConfig.resources = configContext.applicationContext.resources
                        producerConfig.assets = configContext.applicationContext.assets
                        producerConfig.sparseKeyMapper = sparseKeyMapper
                        producerConfig.memoryPools = memoryPools
                        producerConfig.progressiveConfig = progressiveConfig
                        producerConfig.executorSupplier = executorSupplier
                        producerConfig.imageDecoder = imageDecoder
                        producerConfig.bufferFactory = bufferFactory
                        producerConfig.primaryCache = primaryCache
                        producerConfig.cacheKeyFactory = cacheKeyFactory
                        LinkedHashSet<Any>(20)
                        LinkedHashSet<Any>(20)
                        producerConfig.referenceFactory = referenceFactory
                        imageFactoryHolder.producerConfig = producerConfig
                    }
                    // This comes from the holder whether it was built just now or on an earlier
                    // call.
                    val producerConfig = imageFactoryHolder.producerConfig
                    val networkFetcher = config.networkFetcher
                    val downsampleEnabled = config.downsampleEnabled
                    val executorSupplier = config.executorSupplier
                    val diskCacheEnabled = config.diskCacheEnabled
                    // The pool source is created once and shared by every pipeline core built from
                    // this holder.
                    if (imageFactoryHolder.poolSource == null) {
                        imageFactoryHolder.poolSource = PoolSource()
                    }
                    val poolSource = imageFactoryHolder.poolSource
                    // Built only when no pipeline core exists yet; it shares handoffQueue with the
                    // factory built below.
                    imageFactoryHolder.pipelineCore = PipelineCore(
                        contentResolver,
                        producerConfig,
                        networkFetcher,
                        downsampleEnabled,
                        handoffQueue,
                        executorSupplier,
                        diskCacheEnabled,
                        poolSource,
                    )
                }
                val pipelineCore = imageFactoryHolder.pipelineCore
                val mainDiskCacheConfig = config.mainDiskCacheConfig
                val smallDiskCacheConfig = config.smallDiskCacheConfig
                val fallbackPools = config.fallbackPools
                // This ensures a primary cache exists even when the ProducerConfig block above was
                // skipped.
                if (imageFactoryHolder.primaryCache == null) {
                    imageFactoryHolder.prepareCaches()
                    imageFactoryHolder.primaryCache = CacheStats(11)
                }
                val primaryCache = imageFactoryHolder.primaryCache
                val pools = imageFactoryHolder.getPools()
                val cacheKeyFactory = config.cacheKeyFactory
                val transcoderBufferFactory = config.transcoderConfig.bufferFactory
                // The factory gets the same pipeline core, primary cache and handoffQueue as the
                // pieces above, plus the holder's bufferedDiskCache and config.
                ImageFactoryHolder.pipelineFactory = FetchDecodeConfig(
                    pipelineCore,
                    mainDiskCacheConfig,
                    smallDiskCacheConfig,
                    fallbackPools,
                    primaryCache,
                    pools,
                    bufferedDiskCache,
                    cacheKeyFactory,
                    handoffQueue,
                    transcoderBufferFactory,
                    imageFactoryHolder.config,
                )
            }
            val imagePipelineFactory = ImageFactoryHolder.pipelineFactory
            appContext.resources
            // The shared cache holder is created once, under its class monitor, and kept across
            // calls.
            synchronized(ImageCacheHolder::class.java) {
                if (ImageCacheHolder.shared == null) {
                    ImageCacheHolder.shared = ImageCacheHolder(0)
                }
            }
            // Unlike the first-time call inside the memory-pool check, this initPools call runs on
            // every create that reaches here.
            imageFactoryHolder.initPools()
            // SharedState is created only when none exists yet.
            if (SharedState.instance == null) {
                SharedState.instance = SharedState()
            }
            imagePipelineFactory.producers
            StyleDefaults.current
            AndroidUtils2.ensureInstance()
            AndroidUtils2.ensureInstance()
            Logger4.logger.debug("Fresco initialized via App Startup")
            return
        }
        // Reached only when ImageFactoryHolder.instance was null after setup.
        Checks.fail("ImagePipelineFactory was not initialized!")
    }

    /**
     * TimberInitializer is listed as a dependency, so its file log tree is planted before the
     * debug message at the end of create.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        TimberInitializer::class.java
    )
}
