/*
 * Hosts a PDF viewer whose views are looked up in onViewCreated, styled from an optional style
 * resource and wired to page, key, touch, scroll, link and search listeners before onPdfViewReady
 * is called. The style id travels through the fragment arguments: onInflate stores it from XML
 * attributes, and onCreateView reads it back so the same path also works for fragments created in
 * code. Search state lives in the view model; setTextSearchActive writes to it only on a real
 * change, and onResume reads it back to restore focus. Toolbox expansion depends on
 * hasAnnotationApp, which onResume computes by resolving an annotate intent for the loaded
 * document.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.pdf.view.PdfContentLayout
import androidx.pdf.view.PdfView
import androidx.pdf.view.ToolBoxView
import androidx.pdf.view.search.PdfSearchView
import androidx.pdf.viewer.fragment.PdfDocumentViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A [Fragment] for displaying a PDF document.
 *
 */
open class PdfViewerFragment : Fragment {
    /**
     * Created lazily by the viewModels delegate, so it is scoped to this fragment and survives
     * configuration changes.
     */
    private val viewModel: PdfDocumentViewModel by viewModels()

    /**
     * Assigned only in onViewCreated, so pdfView and every method that reads it throws
     * UninitializedPropertyAccessException if called before the view exists.
     */
    private lateinit var _pdfView: PdfView
    val pdfView: PdfView
        get() = _pdfView

    /**
     * The search view, toolbox, container, error view and loading view are all assigned in
     * onViewCreated and must not be touched earlier.
     */
    private lateinit var _pdfSearchView: PdfSearchView
    private lateinit var _toolboxView: ToolBoxView

    private lateinit var _pdfContainer: PdfContentLayout
    private lateinit var errorView: TextView
    private lateinit var loadingView: ProgressBar

    /**
     * Built in onViewCreated from the search text and background colors.
     */
    private var pageColorizer: PageColorizer? = null
    private var highlightDecorator: HighlightDecorator? = null

    // --- Coroutine Jobs ---
    private var searchJob: Job? = null
    private var stateJob: Job? = null
    private var scrollJob: Job? = null
    private var renderJob: Job? = null

    /**
     * Optional style resource for customizing the appearance of the [PdfView].
     *
     * If this value is left null PdfView default style values will be used.
     */
    private var pdfViewStyle: PdfViewStyle? = null

    /**
     * Both are built during construction with a reference to this fragment, before any view
     * exists.
     */
    private val callback = ToolboxCallback(this, 3)
    private val pageRequestLazy = PageRequestLazy(PageRequestSource(this, 16), 3)

    /**
     * Only onResume recomputes this, and only when the document has a uri; otherwise it keeps its
     * previous value, starting from false.
     */
    private var hasAnnotationApp: Boolean = false

    constructor() : super()

    /** Launch a new [Job] on the Fragment's [LifecycleCoroutineScope]. */
    fun launchOnViewLifecycle(block: suspend () -> Unit): Job {
        val ownerScope = viewLifecycleOwner.lifecycleScope
        return ownerScope.launch { block() }
    }

    /** Called when a document is loaded to the surface of [PdfView] */
    open fun onDocumentLoaded(pdfDocument: PdfDocument) = Unit

    /** Called when a document fails to load. */
    open fun onDocumentError(e: Exception) = Unit

    /** Called once the [PdfView] has been set up in [onViewCreated]. */
    open fun onPdfViewReady(pdfView: PdfView) = Unit

    /**
     * The toolbox expands only while search is hidden: a visible search passes false, which always
     * takes the collapse branch of updateToolboxState.
     */
    open fun onSearchVisibilityChanged(isVisible: Boolean) {
        updateToolboxState(!isVisible)
    }

    /**
     * Informs the fragment that text search is active or not, depending on whether the search
     * engine is active.
     */
    fun setTextSearchActive(isTextSearchActive: Boolean) {
        // With no document loaded the change is still recorded; with a document, capability 1 must
        // be present or the call does nothing.
        val document = pdfView.pdfDocument
        if (document == null || document.hasCapability(1)) {
            // A missing saved value counts as false. Example: nothing saved and true requested
            // gives false != true, so j(true) and k(true) run; requesting false in the same state
            // changes nothing.
            val textSearchState = viewModel.d.b("textSearchState") as Boolean?
            if ((textSearchState ?: false) != isTextSearchActive) {
                viewModel.j(isTextSearchActive)
                viewModel.k(isTextSearchActive)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touch the view model so it is created together with the fragment.
        viewModel
        viewModel
    }

    /** Inflate the fragment layout. */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The style id must be read here, before onViewCreated applies it to the PdfView.
        super.onCreateView(inflater, container, savedInstanceState)
        // onInflate is not triggered by Fragment.instantiate, so read the style from the arguments
        arguments?.let {
            // 0 means no style, matching the default that onInflate never stores.
            val style = it.getInt(KEY_PDF_VIEW_STYLE, 0)
            if (style != 0) {
                pdfViewStyle = PdfViewStyle(style)
            }
        }
        return inflater.inflate(R.layout.fragment_pdfview, container, false)
    }

    /** Perform Fragment clean-up where necessary. */
    override fun onDestroyView() {
        // Cleared before super so the PdfView no longer holds the listener once the view is torn
        // down.
        pdfView.linkClickListener = null
        super.onDestroyView()
    }

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        // Look up extra attributes and persist their StyleRes in the fragment arguments
        context.obtainStyledAttributes(attrs, R.styleable.PdfViewerFragmentOptions).run {
            try {
                // Only non-zero ids are stored; when the fragment has no arguments yet, a new
                // Bundle holding the id is created.
                val styleResId = getResourceId(R.styleable.PdfViewerFragmentOptions_pdfViewStyle, 0)
                if (styleResId != 0) {
                    arguments?.putInt(KEY_PDF_VIEW_STYLE, styleResId)
                        ?: run { arguments = Bundle().apply { putInt(KEY_PDF_VIEW_STYLE, styleResId) } }
                }
            } finally {
                // In finally so the TypedArray is recycled even if reading the attribute throws.
                recycle()
            }
        }
    }

    // Focus the search box unless the search is closed, then check for an app that can annotate the document.
    override fun onResume() {
        // Runs before super.onResume, so focus is restored before the fragment reports itself
        // resumed.
        if (viewModel.j.value !is ClosedSearchState &&
            !_pdfSearchView.searchQueryBox.hasFocus()
        ) {
            _pdfSearchView.searchQueryBox.requestFocus()
        }
        super.onResume()
        pdfView.pdfDocument?.uri?.let {
            val context = requireContext()
            // Asks whether any installed activity can handle an annotate action on this PDF; read
            // permission is granted so that handler could open the uri.
            val intent = Intent("android.intent.action.ANNOTATE")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(it, "application/pdf")
            hasAnnotationApp = intent.resolveActivity(context.packageManager) != null
            // With no handler the toolbox is collapsed; when one exists, the toolbox state is left
            // to updateToolboxState.
            if (!hasAnnotationApp) {
                _toolboxView.c.d(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        errorView = view.findViewById(R.id.error_view)
        loadingView = view.findViewById(R.id.progress_view)
        _pdfContainer = view.findViewById(R.id.pdf_view)
        _pdfSearchView = view.findViewById(R.id.text_search_toolbox)
        _toolboxView = view.findViewById(R.id.toolbox_view)

        // Cache the PDFView
        _pdfView = _pdfContainer.pdfView

        // Set PdfView styles
        pdfViewStyle?.let { pdfViewStyle ->
            val styledAttributes =
                requireContext().obtainStyledAttributes(
                    /* set= */ null,
                    R.styleable.PdfView,
                    /* defStyleAttr= */ 0,
                    pdfViewStyle.styleId
                )
            // Iterates only over the attributes the style actually defines, so undefined ones
            // leave the PdfView defaults untouched.
            for (i in 0 until styledAttributes.indexCount) {
                when (val attr = styledAttributes.getIndex(i)) {
                    R.styleable.PdfView_fastScrollVerticalThumbDrawable -> {
                        styledAttributes.getDrawable(attr)?.let {
                            pdfView.fastScrollVerticalThumbDrawable = it
                        }
                    }

                    R.styleable.PdfView_fastScrollPageIndicatorBackgroundDrawable -> {
                        styledAttributes.getDrawable(attr)?.let {
                            pdfView.fastScrollPageIndicatorBackgroundDrawable = it
                        }
                    }

                    R.styleable.PdfView_fastScrollVerticalThumbMarginEnd -> {
                        // Integer.MIN_VALUE is the fallback default, so a dimension that cannot be
                        // resolved is skipped instead of being applied as a margin.
                        styledAttributes.getDimensionPixelSize(attr, Integer.MIN_VALUE).run {
                            if (this != Integer.MIN_VALUE) {
                                pdfView.fastScrollVerticalThumbMarginEnd = this
                            }
                        }
                    }

                    R.styleable.PdfView_fastScrollPageIndicatorMarginEnd -> {
                        styledAttributes.getDimensionPixelSize(attr, Integer.MIN_VALUE).run {
                            if (this != Integer.MIN_VALUE) {
                                pdfView.fastScrollPageIndicatorMarginEnd = this
                            }
                        }
                    }
                }
            }
        }
        // PageColorizer
        val textColor: Int = ContextCompat.getColor(requireContext(), R.color.pdfview_search_text_color)
        val backgroundColor: Int = ContextCompat.getColor(requireContext(), R.color.pdfview_search_background_color)
        pageColorizer = PageColorizer(_pdfView, textColor, backgroundColor)

        val pageListener = PageListener(this)
        // The page listener is added to the PdfView collection n0 rather than replacing an
        // existing one.
        _pdfView.n0.add(pageListener)

        val noteLinkClickListener = NoteLinkClickListener()
        pdfView.linkClickListener = noteLinkClickListener

        // Set listener for hotkeys
        _pdfView.setOnKeyListener(PdfKeyListener(this))

        // Create gesture detector and set listener
        val gestureDetector =
            GestureDetector(
                activity,
                GestureListener(this, 1)
            )
        // Touches reach the gesture detector through this touch listener.
        _pdfView.setOnTouchListener(TouchListener(gestureDetector, 1))

        _pdfView.setOnScrollChangeListener(ScrollListener(this))

        viewModel
        _pdfView.setOcrProvider(null)
        _pdfView.setRequestFailedListener(RequestFailedListener())
        pdfView.j0.add(SearchListener(this))
        // The toolbox starts collapsed; onResume and updateToolboxState may change this later.
        _toolboxView.c.d(true)

        _toolboxView.setOnCurrentPageRequested(ToolboxPageRequest(this, 0))

        lifecycleScope.launch { }

        // Called last so overriding code receives a PdfView that already has its styles and
        // listeners.
        onPdfViewReady(pdfView)
    }

    /**
     * Expands only when an annotation app exists and expansion is asked for; every other
     * combination collapses.
     */
    fun updateToolboxState(isExpend: Boolean) {
        if (hasAnnotationApp && isExpend) {
            _toolboxView.c.f(true)
        } else {
            _toolboxView.c.d(true)
        }

    }

    /** Determines the pdfView fragment visibilities */
    fun showViewState(
        pdfViewVisibility: Int,
        loadingViewVisibility: Int,
        errorViewVisibility: Int,
    ) {
        // Each argument is a View visibility constant such as View.VISIBLE or View.GONE, applied
        // as given without checks between the three.
        _pdfView.visibility = pdfViewVisibility
        loadingView.visibility = loadingViewVisibility
        errorView.visibility = errorViewVisibility
    }

    companion object {
        private val PdfView.visiblePageRange: IntRange
            get() {
                val firstPage = firstVisiblePage
                // Inclusive range: first page 4 with 3 visible pages gives 4..6.
                return firstPage..firstPage + visiblePagesCount - 1
            }

        /**
         * Argument key shared by onInflate, which writes it, and onCreateView, which reads it.
         */
        private const val KEY_PDF_VIEW_STYLE = "keyPdfViewStyle"
    }
}
