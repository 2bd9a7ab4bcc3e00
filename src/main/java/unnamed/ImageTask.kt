/*
 * A note card's PDF preview: the first page of the note's PDF, rendered off the main thread by the
 * first commit's ThumbnailLoader2 (mode 1, 400 pixels wide) into the card's preview image. Without
 * one (no page, a file that does not open) the card shows the document icon instead.
 */
package unnamed

import ai.brironex.data.model.NoteItem
import ai.brironex.databinding.ItemNoteCardBinding
import android.graphics.Bitmap
import android.view.View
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
        @Suppress("UNCHECKED_CAST")
        val bitmap = withContext(Dispatchers.IO, ThumbnailLoader2(item.localPath, null, 1) as suspend CoroutineScope.() -> Bitmap?)
        if (bitmap != null) {
            binding.ivDocumentPreview.setImageBitmap(bitmap)
            binding.ivDocumentPreview.visibility = View.VISIBLE
            binding.ivDocumentIcon.visibility = View.GONE
        } else {
            holder.bindDocumentIcon(item)
        }
    }
}
