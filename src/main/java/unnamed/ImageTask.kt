/*
 * A note card's PDF preview: the first page of the note's PDF, rendered off the main thread into
 * the card's preview image. Without one (no page, a file that does not open) the card shows the
 * document icon instead.
 */
package unnamed

import ai.brironex.data.model.NoteItem
import ai.brironex.databinding.ItemNoteCardBinding
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.View
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageTask(
    private val item: NoteItem,
    private val binding: ItemNoteCardBinding,
    private val holder: NoteCardViewHolder,
) {
    fun launch(): Job = CoroutineScope(Dispatchers.Main).launch {
        val bitmap = withContext(Dispatchers.IO) { firstPage(item.localPath) }
        if (bitmap != null) {
            binding.ivDocumentPreview.setImageBitmap(bitmap)
            binding.ivDocumentPreview.visibility = View.VISIBLE
            binding.ivDocumentIcon.visibility = View.GONE
        } else {
            holder.bindDocumentIcon(item)
        }
    }

    private fun firstPage(path: String): Bitmap? = runCatching {
        ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
            PdfRenderer(fd).use { renderer ->
                if (renderer.pageCount == 0) return@runCatching null
                renderer.openPage(0).use { page ->
                    Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also {
                        it.eraseColor(Color.WHITE)
                        page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
            }
        }
    }.getOrNull()
}
