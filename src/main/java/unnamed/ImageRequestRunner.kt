/*
 * Runs image requests through a configurable pipeline: mappers convert request data, keyers build
 * cache keys, fetchers load the data and a decoder factory turns it into images, all gathered into
 * an immutable registry in init. Both execute and enqueue end in executeMain on the main thread.
 * executeMain binds the request to a delegate tied to its job, merges defaults, shows the
 * placeholder, runs the interceptor chain and delivers the success or error drawable to the
 * target. Interceptors added by the caller run first, and the engine interceptor is always the
 * last link.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

internal class RealImageLoader(
    val context: Context,
    val defaults: ImageConfig,
    val memoryCacheLazy: Lazy<*>,
    diskCacheLazy: Lazy<*>,
    callFactoryLazy: Lazy<*>,
    componentRegistry: ComponentRegistry,
    val options: ImageLoaderOptions
) {

    /**
     * SupervisorJob keeps one failing enqueued request from cancelling the others, and the empty
     * handler discards exceptions that nothing awaits.
     */
    val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate +
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                }
            }
    )
    val requestService: RequestService
    val components: ComponentRegistry
    val interceptors: List<Interceptor>

    init {
        val systemCallbacks = SystemCallbacks(this)
        requestService = RequestService(this, systemCallbacks)

        val builder = ComponentRegistryBuilder(componentRegistry)
        // Mappers, keyers and fetcher factories are added in the order of these calls, and several
        // types, such as Uri, get more than one entry.
        builder.addMapper(BuiltInMapper(2), WebUrl::class.java)
        builder.addMapper(BuiltInMapper(5), String::class.java)
        builder.addMapper(BuiltInMapper(1), Uri::class.java)
        builder.addMapper(BuiltInMapper(4), Uri::class.java)
        builder.addMapper(BuiltInMapper(3), Int::class.javaObjectType)
        builder.addMapper(BuiltInMapper(0), ByteArray::class.java)

        val keyers = builder.keyers
        keyers.add(Pair(UriKeyer(), Uri::class.java))
        // Whether a file's timestamp becomes part of its cache key follows
        // options.useFileTimestampInKey.
        keyers.add(Pair(FileKeyer(options.useFileTimestampInKey), File::class.java))

        builder.addFetcherFactory(
            NetworkFetcherFactory(callFactoryLazy, diskCacheLazy, options.respectCacheHeaders),
            Uri::class.java
        )
        builder.addFetcherFactory(BuiltInFetcherFactory(5), File::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(0), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(3), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(6), Uri::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(4), Drawable::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(1), Bitmap::class.java)
        builder.addFetcherFactory(BuiltInFetcherFactory(2), ByteBuffer::class.java)

        val decoderFactories = builder.decoderFactories
        // Decoding parallelism and EXIF handling come from the loader options.
        decoderFactories.add(BitmapDecoderFactory(options.maxParallelDecodes, options.exifPolicy))

        // The same immutable interceptor list is used both in the registry and as the start of the
        // chain below.
        val interceptorList = builder.interceptors.toImmutableList()
        components = ComponentRegistry(
            interceptorList,
            builder.mappers.toImmutableList(),
            keyers.toImmutableList(),
            builder.fetcherFactories.toImmutableList(),
            decoderFactories.toImmutableList()
        )
        // The engine interceptor always runs last.
        interceptors = interceptorList + EngineInterceptor(this, systemCallbacks, requestService)
    }

    private val shutdown = AtomicBoolean(false)

    /**
     * Both branches run executeMain with type 1 on Main.immediate, so unlike enqueue they never
     * wait for the lifecycle to start; view targets get a separate async child coroutine whose job
     * executeMain ties to the view.
     */
    suspend fun execute(request: ImageRequest): ImageResult {
        if (request.target is ImageTarget) {
            return coroutineScope {
                async(Dispatchers.Main.immediate) { executeMain(request, 1) }.await()
            }
        }
        return withContext(Dispatchers.Main.immediate) { executeMain(request, 1) }
    }

    fun enqueue(request: ImageRequest): Disposable {
        // Runs in the loader scope with type 0, so the request waits for its lifecycle; the
        // returned Disposable holds the Deferred, so disposing it cancels the request.
        val job = scope.async { executeMain(request, 0) }
        val target = request.target
        if (target is ImageTarget) {
            // View targets get a Disposable from the request manager of the target's view; other
            // targets get a SimpleDisposable.
            return requestManagerFor(target.view).newDisposable(job)
        }
        return SimpleDisposable(job)
    }

    private suspend fun executeMain(initialRequest: ImageRequest, type: Int): ImageResult {
        // Tie the request to its target's view, or only to its lifecycle.
        val job = coroutineContext.job
        val lifecycle = initialRequest.lifecycle
        val initialTarget = initialRequest.target
        val requestDelegate = if (initialTarget is ImageTarget) {
            ViewTargetRequestDelegate(
                requestService.imageLoader as RealImageLoader,
                initialRequest,
                initialTarget,
                lifecycle,
                job
            )
        } else {
            BaseRequestDelegate(lifecycle, job)
        }
        // Checked before any work, so a request that is not active fails here, outside the try
        // block, and gets no error result.
        requestDelegate.assertActive()

        val requestBuilder = ImageRequestBuilder(initialRequest, initialRequest.context)
        // Loader defaults are merged into the request; resolvedLifecycle is cleared before build.
        requestBuilder.defaults = defaults
        requestBuilder.resolvedLifecycle = null
        val request = requestBuilder.build()
        val eventListener = EventListener.NONE

        try {
            if (request.data == DataKind.NULL) {
                // Thrown inside the try so it becomes an ErrorResult through the catch block
                // rather than escaping.
                throw NullRequestDataException("The request's data is null.")
            }
            requestDelegate.start()
            // Enqueued requests wait until their lifecycle is started.
            if (type == 0) {
                request.lifecycle.awaitStarted()
            }

            memoryCacheLazy.value as MemoryCache?
            val placeholder = drawableFor(request, request.placeholderResId)
            // The placeholder is shown before the size is resolved and before the interceptors
            // run.
            request.target?.setDrawable(placeholder)

            val size = request.sizeResolver.size()
            val placeholderBitmap: Bitmap? = null
            // The interceptor chain runs on the request's own dispatcher and is given a null
            // placeholder bitmap.
            val result = withContext(request.interceptorDispatcher) {
                InterceptorChain(request, interceptors, size, eventListener, placeholderBitmap).proceed()
            }

            when (result) {
                is SuccessResult -> {
                    val target = request.target
                    val successRequest = result.request
                    val drawable = result.drawable
                    if (target !is ImageTarget) {
                        target?.setDrawable(drawable)
                    } else {
                        // View targets animate through the transition unless it is a
                        // NoneTransition; other targets receive the drawable directly.
                        val transition = successRequest.transitionFactory.create(target, result)
                        if (transition !is NoneTransition) {
                            transition.transition()
                        } else {
                            target.setDrawable(drawable)
                        }
                    }
                }
                is ErrorResult -> onError(result, request.target, eventListener)
                else -> throw NoWhenBranchMatchedException()
            }
            return result
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so it propagates as cancellation instead of turning into an
            // error result.
            if (throwable is CancellationException) {
                throw throwable
            }
            // Every other failure, including null data, becomes an ErrorResult that is delivered
            // to the target and also returned.
            val result = requestService.errorResult(request, throwable)
            onError(result, request.target, eventListener)
            return result
        } finally {
            // Runs on success, error and cancellation alike, so the delegate always learns that
            // the request has ended.
            requestDelegate.complete()
        }
    }

    private fun onError(
        result: ErrorResult,
        target: ImageTarget?,
        eventListener: EventListener
    ) {
        val request = result.request
        val drawable = result.drawable
        // The target is typed as ImageTarget, so this branch only sees null and then does nothing.
        if (target !is ImageTarget) {
            target?.setDrawable(drawable)
        } else {
            val transition = request.transitionFactory.create(target, result)
            if (transition !is NoneTransition) {
                transition.transition()
            } else {
                target.setDrawable(drawable)
            }
        }
        // The request's listener is notified after the error drawable has been handed to the
        // target.
        request.listener?.onError()
    }
}
