/*
 * Holds the render and text state for one PDF page: a renderer created on first use, the page
 * text, links and widget lookups, and the coroutine jobs that load them. renderPage creates the
 * renderer and renders unless lazy layout is on. With shouldReplace set it also starts the
 * background loads, and each load is guarded so only one runs at a time. releaseResources closes
 * the renderer, cancels the jobs and clears the loaded data, so a later renderPage starts again
 * from scratch.
 */
package unnamed

import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.DeadObjectException
import android.os.RemoteException
import androidx.pdf.models.FormWidgetInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State of a single PDF page, encapsulating the render resources and UI state required to
 * display and manage the page.
 *
 * @param pageIndex The index of the page in the document (0-based).
 */
class PdfPageState(
    val pageIndex: Int,
    val pageSize: Point,
    val source: DelegateSource,
    val scope: CoroutineScope,
    val maxSize: Point,
    val renderConfig: RenderConfig,
    val bitmapCache: BitmapCache,
    val thumbnailCache: BitmapCache,
    val sink: StateFlowSink,
    var autoRender: Boolean,
    widgets: List<FormWidgetInfo>,
    val memoryCache: MemoryCache,
    val onPageReleased: RenderConfig,
) {

    /**
     * Null until the first renderPage and again after releaseResources; whether it is non-null
     * also decides if onPageReleased is called.
     */
    var renderer: PageRenderer? = null
    /**
     * Page text joined from the page info items; null means not loaded yet, load failed, or the
     * source returned nothing, and in each case loadPageInfo may run again.
     */
    var contents: String? = null
    var widgetNames: String? = null
    var links: PageLinks? = null
    /**
     * The page-text load job; it is checked with isActive so repeated scheduling never starts a
     * second load while one runs.
     */
    var job: Job? = null
    /**
     * The job started by renderPage; its completion handler sets this back to null.
     */
    var renderJob: Job? = null
    var prefetchJob: Job? = null
    /**
     * Set up in init as an anti-aliased, dithered fill paint with multiply blending at full alpha.
     */
    val paint: Paint

    // Reusable RectF objects
    val tempRect = RectF()
    val pageRect = RectF()
    val clipRect = RectF()

    var widgets: List<FormWidgetInfo> = widgets
    /**
     * Built once from the constructor list and keyed by each widget's widgetIndex, with later widgets
     * replacing earlier ones on duplicate keys; assigning widgets afterwards does not rebuild it.
     */
    var widgetsById = widgets.associateBy { it.widgetIndex }

    /**
     * Starts the text load only when autoRender is on, no load job is active, the source supports
     * feature 5 and contents is still null; otherwise it does nothing.
     */
    fun scheduleAutoRender() {
        if (autoRender) {
            val current = job
            if (current == null || !current.isActive) {
                if (source.isFeatureSupported(5)) {
                    if (contents == null) {
                        job = scope.launch {
                            loadPageInfo(this@PdfPageState)
                        }
                    }
                }
            }
        }
    }

    fun releaseResources() {
        // The callback runs only when a renderer exists and before it is closed, so a page that
        // was never rendered reports no release.
        renderer?.let { onPageReleased(pageIndex) }
        renderer?.close()
        renderer = null
        contents = null
        widgetNames = null
        // Cancelling and nulling both jobs lets a later renderPage or scheduleAutoRender launch
        // fresh ones.
        job?.cancel()
        job = null
        links = null
        renderJob?.cancel()
        renderJob = null
    }

    fun renderPage(zoom: Float, windowBounds: RectF?, shouldReplace: Boolean, useLazyLayout: Boolean) {
        if (renderer == null) {
            renderer = PageRenderer(pageIndex, pageSize, source, scope, maxSize, renderConfig, sink)
        }
        // With lazy layout the renderer is still created but is not asked to render here.
        if (!useLazyLayout) {
            renderer?.render(zoom, windowBounds, false)
        }
        if (shouldReplace) {
            if (source.isFeatureSupported(4)) {
                val current = renderJob
                // A new job starts only when no earlier one is active and links is still null.
                if ((current == null || !current.isActive) && links == null) {
                    val launched = scope.launch {
                        joinWidgetNames(this@PdfPageState)
                    }
                    // If the job ends before this handler is attached, the handler runs at once
                    // and the completed job is then stored, but it is inactive, so the isActive
                    // check still allows a new launch.
                    launched.invokeOnCompletion { renderJob = null }
                    renderJob = launched
                }
            }
            // The text load is only scheduled on the shouldReplace path, never by a plain render.
            scheduleAutoRender()
        }
    }

    companion object {
        private suspend fun loadPageInfo(c: PdfPageState) {
            val pageIndex = c.pageIndex
            val source = c.source
            // The conditions are checked again inside the coroutine, since contents may have been
            // filled between scheduling and running.
            if (!source.isFeatureSupported(5) || c.contents != null) {
                return
            }
            try {
                val pageInfo = source.query(PageInfoRequest(pageIndex, 2))
                // Uses the default separator, so items "a" and "b" give "a, b".
                c.contents = if (pageInfo != null) pageInfo.items.joinToString(transform = { it.text }) else null
            } catch (reqE: RemoteException) {
                // Only remote errors whose message contains "unimplemented" in any case, or
                // dead-object errors, are reported through the sink; any other RemoteException is
                // rethrown.
                if ((reqE.message?.contains("unimplemented", ignoreCase = true) != true) && reqE !is DeadObjectException) {
                    throw reqE
                }
                // The reported range covers just this page, for example 3..3 for pageIndex 3.
                val rk = PageContentsFailure(RequestInterceptor("pageContents", 23, pageIndex..pageIndex), reqE, 12)
                c.sink.emit(rk)
            }
        }

        // Leaves the widget names of the page unchanged.
        private suspend fun joinWidgetNames(qu: PdfPageState) {
        }
    }

    init {
        // Only negative indexes are rejected; no upper bound is checked.
        if (pageIndex < 0) {
            throw IllegalArgumentException("Invalid negative page")
        }
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        paint.alpha = 255
        paint.isAntiAlias = true
        paint.isDither = true
        this.paint = paint
    }
}
