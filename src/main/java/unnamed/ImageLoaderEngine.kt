/*
 * Loads an image for a request by running the input through the registered mappers, then checking
 * the memory cache under a computed key. On a miss it fetches and decodes on the request's
 * dispatchers and wraps the result as a success result. Fetching and decoding each walk an ordered
 * factory list, and resume after any component that returns null. A decoder factory supplied by
 * the request is tried before the registered ones, through a copied registry. Source results are
 * closed after decoding whether it succeeds or throws. Transformations then run on a bitmap form
 * of the drawable.
 */
package unnamed

import android.graphics.drawable.BitmapDrawable
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * 图片加载执行引擎
 * 负责实际的数据获取和解码操作
 */
class ImageLoaderEngine(
    private val components: ImageLoader,
    private val defaults: ImageDefaults,
    private val requestHelper: RequestHelper
) {

    /**
     * Shares the same components and request helper as the engine, so cache keys and results are
     * built from the same registry.
     */
    private val memoryCacheHelper = MemoryCacheHelper(components, requestHelper)

    /**
     * 主加载入口
     */
    suspend fun load(chain: ImageRequest): Any {
        // Any throwable other than cancellation, from mapping, cache lookup, fetch or decode,
        // becomes an error result instead of propagating.
        return try {
            val request = chain.request
            var data = request.data
            val size = chain.size
            val eventListener = chain.eventListener
            val options = requestHelper.createOptions(request, size)
            val scale = options.scale

            // 依次应用支持该数据类型的 mapper
            val mappers = components.registry.mappers
            // Mappers chain: each type check uses the current data's class, so one mapper's output
            // decides which later mappers apply. For example, a mapper turning a string into a Uri
            // lets later Uri mappers run. A null mapping leaves the data unchanged.
            for (index in 0 until mappers.size) {
                val (mapper, type) = mappers[index]
                if (type.isAssignableFrom(data.javaClass)) {
                    val mapped = mapper.map(data, options)
                    if (mapped != null) {
                        data = mapped
                    }
                }
            }

            // 尝试从缓存获取
            val key = memoryCacheHelper.cacheKey(request, data, options, eventListener)
            // A null key skips the cache lookup entirely, but the key, null or not, is still
            // passed to successResult.
            val cache = if (key != null) {
                memoryCacheHelper.cachedValue(request, key, size, scale)
            } else {
                null
            }

            if (cache != null) {
                // 命中缓存
                MemoryCacheHelper.cachedResult(chain, request, key, cache)
            } else {
                // 缓存未命中，执行获取和解码
                withContext(request.interceptorDispatcher) {
                    // Fetch and decode run on the interceptor dispatcher. The cache lookup above
                    // runs on the caller's context.
                    val result = executeRequest(request, data, options, eventListener)
                    memoryCacheHelper.successResult(chain, request, key, result)
                }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that coroutine cancellation is not reported as a failed
            // load.
            if (e is CancellationException) throw e
            RequestHelper.errorResult(chain.request, e)
        }
    }

    /**
     * 数据获取：遍历 fetchers 列表
     */
    suspend fun fetchData(
        registry: ComponentRegistry,
        request: CropContext,
        data: Any,
        options: ImageOptions,
        eventListener: CropInterceptor
    ): FetchResult {
        var fetchResult: FetchResult? = null
        try {
            // The index survives across outer iterations, so a fetcher that returns null hands
            // over to the next matching factory. If factories 0 and 2 match and fetcher 0 returns
            // null, the search restarts at 1 and finds 2.
            var index = 0
            while (true) {
                // 找到下一个支持该数据类型的 fetcher
                val fetcherFactories = registry.fetcherFactories
                val size = fetcherFactories.size
                var next: Pair<Fetcher, Int>? = null
                while (index < size) {
                    val (factory, type) = fetcherFactories[index]
                    if (type.isAssignableFrom(data.javaClass)) {
                        val fetcher = factory.create(data, options)
                        if (fetcher != null) {
                            next = Pair(fetcher, index)
                            break
                        }
                    }
                    index++
                }

                if (next == null) {
                    // Reached when no remaining factory yields a fetcher, including after every
                    // matching fetcher returned null.
                    throw IllegalStateException("Unable to create a fetcher that supports: $data")
                }

                // 执行获取
                index = next.second + 1
                fetchResult = next.first.fetch()
                if (fetchResult != null) {
                    return fetchResult
                }
            }
        } catch (e: Throwable) {
            (fetchResult as? SourceResult)?.let { Utils.closeQuietly(it.source) }
            // Any source already fetched is closed before the failure is rethrown.
            throw e
        }
    }

    /**
     * 执行数据获取和解码
     */
    private suspend fun executeRequest(
        request: CropContext,
        data: Any,
        options: ImageOptions,
        eventListener: CropInterceptor
    ): DrawResult {
        var currentOptions = options
        var registry = components.registry
        var fetchResult: FetchResult? = null
        val result = try {
            // Defaults are applied before fetching, so fetchers, decoders and transformations all
            // see the same completed options.
            currentOptions = requestHelper.withDefaults(currentOptions)

            // 请求自带的 decoder 排在已注册的 decoder 之前
            val decoderFactory = request.decoderFactory
            if (decoderFactory != null) {
                // The list is copied so the shared registry is not mutated, and the request's
                // decoder factory sits at index 0.
                val decoderFactories = registry.decoderFactories.toMutableList()
                decoderFactories.add(0, decoderFactory)
                registry = ComponentRegistry(
                    registry.interceptors.toList(),
                    registry.mappers.toList(),
                    registry.keyers.toList(),
                    registry.fetcherFactories.toList(),
                    decoderFactories.toList()
                )
            }

            fetchResult = fetchData(registry, request, data, currentOptions, eventListener)
            // Drawable results skip decoding and carry no disk cache key.
            when (fetchResult) {
                is SourceResult -> withContext(request.decoderDispatcher) {
                    decode(fetchResult, registry, request, data, currentOptions, eventListener)
                }
                is DrawableFetchResult -> DrawResult(
                    fetchResult.drawable,
                    fetchResult.isSampled,
                    fetchResult.dataSource,
                    null
                )
            }
        } finally {
            // 无论成功与否都关闭数据源
            (fetchResult as? SourceResult)?.let { Utils.closeQuietly(it.source) }
        }

        // 应用 transformations
        val transformations = request.transformations
        // Transformations are skipped when the list is empty, or when the drawable is not a
        // BitmapDrawable and conversion is not allowed. A vector drawable with conversion allowed
        // is rasterized by toBitmap.
        val transformed = if (transformations.isEmpty() ||
            result.drawable !is BitmapDrawable && !request.allowConversionToBitmap
        ) {
            result
        } else {
            withContext(request.transformationDispatcher) {
                var bitmap = result.drawable.toBitmap()
                for (transformation in transformations) {
                    // Each transformation receives the previous one's output, along with the
                    // requested size.
                    bitmap = transformation.transform(bitmap, currentOptions.size)
                }
                DrawResult(
                    BitmapDrawable(currentOptions.context.resources, bitmap),
                    result.isSampled,
                    result.dataSource,
                    result.diskCacheKey
                )
            }
        }

        // 提前准备位图以便绘制
        (transformed.drawable as? BitmapDrawable)?.bitmap?.prepareToDraw()
        return transformed
    }

    /**
     * 解码数据：依次尝试 decoder 直到得到结果
     */
    private suspend fun decode(
        fetchResult: SourceResult,
        registry: ComponentRegistry,
        request: CropContext,
        data: Any,
        options: ImageOptions,
        eventListener: CropInterceptor
    ): DrawResult {
        // Uses the same resume-after-null pattern as fetchData.
        var index = 0
        while (true) {
            val decoderFactories = registry.decoderFactories
            val next = if (index < decoderFactories.size) {
                // Decoder factories are tried in registry order, with no type filter; each gets
                // the fetched source, the options and the components.
                Pair(decoderFactories[index].create(fetchResult, options, components), index)
            } else {
                null
            }
            if (next == null) {
                // Thrown once every factory has been tried without producing a result.
                throw IllegalStateException("Unable to create a decoder that supports: $data")
            }

            val decoder = next.first
            index = next.second + 1
            val decodeResult = decoder.decode()
            if (decodeResult != null) {
                // The disk cache key is read from the source only when it implements SourceExtras,
                // and is null otherwise.
                return DrawResult(
                    decodeResult.drawable,
                    decodeResult.isSampled,
                    fetchResult.dataSource,
                    (fetchResult.source as? SourceExtras)?.diskCacheKey
                )
            }
        }
    }
}
