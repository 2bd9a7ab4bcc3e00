/*
 * The desktop PDF preview role of an R8-merged callback object (the other roles are in
 * ViewerAdapterKinds.kt). DesktopPdfFragment creates it with itself as target (kind 1) and hands it
 * to its PdfBridgeChannel. Its methods share that fragment's overlay field: showPreview adds and
 * loads a ThumbnailRenderer, setFiles and setVisible adjust it, and closePreview removes and
 * releases it.
 */
package unnamed

import ai.brironex.MainActivity
import android.widget.FrameLayout
import java.io.File

/**
 * The desktop PDF preview role of the merged callback object: [target] is the DesktopPdfFragment
 * (kind 1). The merged class's other roles are in ViewerAdapterKinds.kt, which stays left out.
 */
class ViewerAdapter {
    /**
     * The object the current role works on. Each method casts it to its own type, so it must match
     * the kind chosen at construction.
     */
    @JvmField var target: Any?
    val kind: Int

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Does nothing when no preview is open. The field is cleared first, so identity checks such as
     * the ones in showPreview then see the viewer as gone. The view is detached only while the
     * binding exists, but release always runs.
     */
    fun closePreview() {
        val g = this.target as DesktopPdfFragment
        val fileViewer = g.overlay ?: return
        g.overlay = null
        val binding = g.binding
        if (binding != null) {
            (binding.root as FrameLayout).removeView(fileViewer)
        }
        fileViewer.release()
    }

    /**
     * Hands the file and its own name to the fragment's export helper, with the flag set to true.
     */
    fun exportFile(file: File) {
        val helper = (this.target as DesktopPdfFragment).export
        helper.saveAs(file, file.name, true)
    }

    /**
     * True only when the fragment is resumed, hosted by a MainActivity, and that activity reports
     * it as the current page. Any other host gives false.
     */
    fun isOnCurrentPage(): Boolean {
        val fragment = this.target as DesktopPdfFragment
        if (fragment.isResumed) {
            val activity = fragment.activity as? MainActivity
            if (activity != null && activity.isCurrentPage(fragment)) {
                return true
            }
        }
        return false
    }

    /**
     * Updates only an open preview. Each spec becomes an action with an icon picked by its kind,
     * its title, and a click action bound to the fragment and the spec.
     */
    fun setFiles(list: List<ActionItem>) {
        val g = this.target as DesktopPdfFragment
        val fileViewer = g.overlay
        if (fileViewer != null) {
            val actions = list.map {
                FileAction(DesktopPdfFragment.iconForState(it.type), it.title, ScrollChangeAction(g, 4, it))
            }
            fileViewer.setFileActions(actions)
        }
    }

    /**
     * Returns false without touching the layout when previews are unavailable or the binding is
     * gone. The viewer is added invisible and full-size, with the fragment's top inset as its top
     * inset. It is stored as the current preview before loading, so closePreview can find it.
     */
    suspend fun showPreview(file: File, file2: File): Boolean {
        val g = this.target as DesktopPdfFragment
        if (!ColumnIndex.isPdfSupported()) {
            return false
        }
        val binding = g.binding ?: return false
        val frameLayout = binding.root as FrameLayout
        val requireActivity = g.requireActivity()
        val fileViewer = ThumbnailRenderer(requireActivity, file, ContentSource.COREMIO, ::closePreview, null, file2)
        fileViewer.setFileActions(emptyList())
        val x = g.retryCount
        fileViewer.animateInsets = false
        fileViewer.applyInsets(0, x, 0, 0)
        fileViewer.visibility = 4
        frameLayout.addView(fileViewer, FrameLayout.LayoutParams(-1, -1))
        g.overlay = fileViewer
        val shown = try {
            val childFragmentManager = g.childFragmentManager
            fileViewer.prepare(childFragmentManager)
        } catch (e: Throwable) {
            if (g.overlay === fileViewer) {
                closePreview()
            }
            throw e
        }
        // A viewer that failed to load is removed again
        if (!shown && g.overlay === fileViewer) {
            closePreview()
        }
        return shown
    }

    /**
     * Switches an open preview between VISIBLE and GONE. Does nothing when no preview is shown.
     */
    fun setVisible(z: Boolean) {
        val fileViewer = (this.target as DesktopPdfFragment).overlay
        if (fileViewer != null) {
            fileViewer.visibility = if (z) 0 else 8
        }
    }
}
