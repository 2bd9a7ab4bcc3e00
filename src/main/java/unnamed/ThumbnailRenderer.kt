/*
 * The app's in-app PDF viewer as a view: a toolbar (the title, back through onClose, and a rotate
 * action) over androidx.pdf's PdfView. loadPdf opens the file through the PDF library's sandboxed
 * loader and shows it from initialPage (1-based); rotateClockwise turns every page a quarter turn
 * through PdfRotator into a copy in the cache and shows that copy at the page being read; release
 * closes the document. In the note editor the host pads it by its bars (applyInsets), adds its
 * own file actions (setFileActions), opens it first (prepare) and sends back to it (goBack).
 * Written from its callers (DesktopFilePreviewActivity; the parameters in the order NoteEditorHost
 * passes them; the menu rows that CallableAdapter kind 17 builds name the rotate row with the same
 * icon and text).
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.pdf.PdfRotator
import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.pdf.PdfDocument
import androidx.pdf.SandboxedPdfLoader
import androidx.pdf.view.PdfView
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThumbnailRenderer(
    @JvmField val activity: Activity,
    @JvmField var file: File,
    val source: ContentSource,
    val onClose: () -> Unit,
    mimeType: String? = null,
    previewFile: File? = null,
    val initialPage: Int? = null,
    customTitle: String? = null,
    val shareUri: Uri? = null,
) : LinearLayout(activity) {
    @JvmField val fileName: String = customTitle ?: file.name
    val pages = PdfView(activity)
    private var document: PdfDocument? = null

    init {
        orientation = VERTICAL
        fitsSystemWindows = true
        setBackgroundColor(activity.getColor(R.color.backgroundColor))
        addView(
            MaterialToolbar(activity, null).apply {
                title = fileName
                setNavigationIcon(R.drawable.arrow_left)
                setNavigationContentDescription(activity.getString(R.string.common_back_to_files))
                setNavigationOnClickListener { onClose() }
                menu.add(R.string.file_action_rotate).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setOnMenuItemClickListener {
                        rotateClockwise()
                        true
                    }
                }
            },
            LayoutParams(LayoutParams.MATCH_PARENT, (56 * resources.displayMetrics.density).toInt()),
        )
        addView(pages, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** The host's insets are applied at once while this is false (the editor host sets it so). */
    var animateInsets = true

    /** The open file-actions popup; PopupDismissListener2 clears it once that popup is dismissed. */
    @JvmField var popupWindow: android.widget.PopupWindow? = null

    /** The host has shown the viewer: later inset changes may animate again. */
    fun onShown() {
        animateInsets = true
    }

    /** Keeps the toolbar and the pages clear of the host's bars. */
    fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        setPadding(left, top, right, bottom)
    }

    /** The editor host opens the document before it shows the viewer: true when it opened. */
    suspend fun prepare(fragmentManager: FragmentManager): Boolean = loadPdf()

    /**
     * The host's own actions on the file (the editor's save and office rows, the Coremio page's
     * actions), beside rotate. Each list replaces the one before (the desktop PDF preview sets an
     * empty list first and the page's list with each of its messages).
     */
    fun setFileActions(actions: List<FileAction>) {
        val menu = (getChildAt(0) as MaterialToolbar).menu
        menu.removeGroup(FILE_ACTIONS)
        for (fileAction in actions) {
            menu.add(FILE_ACTIONS, Menu.NONE, Menu.NONE, fileAction.label).setIcon(fileAction.icon).setOnMenuItemClickListener {
                fileAction.action()
                true
            }
        }
    }

    /** Back from the viewer closes it. */
    fun goBack() {
        onClose()
    }

    /** Back in the desktop-file fragment takes the viewer off the screen. */
    fun hide() {
        visibility = GONE
    }

    /**
     * Shows the file and returns true; a file that does not open leaves a message and the viewer
     * open, and gives false.
     */
    suspend fun loadPdf(): Boolean {
        try {
            val opened = SandboxedPdfLoader(activity, Dispatchers.IO).openDocument(Uri.fromFile(file), null)
            document?.close()
            document = opened
            pages.pdfDocument = opened
            initialPage?.let { pages.scrollToPage((it - 1).coerceAtLeast(0)) }
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.tree.w(e, "PDF preview failed")
            Toast.makeText(activity, R.string.desktop_pdf_failed_message, Toast.LENGTH_LONG).show()
            return false
        }
    }

    fun rotateClockwise() {
        (activity as LifecycleOwner).lifecycleScope.launch {
            val rotated = File(activity.cacheDir, "pdf-rotation/" + System.currentTimeMillis() + ".pdf")
            try {
                rotated.parentFile?.mkdirs()
                PdfRotator.rotatePdf(activity, file, rotated, 90)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.tree.w(e, "PDF rotation failed")
                rotated.delete()
                Toast.makeText(activity, R.string.rotate_failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            val reading = pages.firstVisiblePage
            val previous = file
            file = rotated
            if (loadPdf()) pages.scrollToPage(reading)
            if (isRotatedCopy(previous)) previous.delete()
        }
    }

    fun release() {
        pages.pdfDocument = null
        document?.close()
        document = null
        if (isRotatedCopy(file)) file.delete()
    }

    private fun isRotatedCopy(candidate: File): Boolean =
        candidate.parentFile == File(activity.cacheDir, "pdf-rotation")

    private companion object {
        /** The menu group of the host's file actions. */
        const val FILE_ACTIONS = 1
    }
}
