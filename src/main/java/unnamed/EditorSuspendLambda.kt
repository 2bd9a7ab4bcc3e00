/*
 * Runs one of three suspendable jobs chosen by variant, reading its inputs from five untyped slots
 * that each branch casts to the types it needs. Variant 0 sets an office scope on a native bridge
 * and then runs a follow-up suspend block. Variant 1 syncs a collection's notes into the database.
 * Any other variant builds a selection model for a text rectangle on a PDF page. A slot holding
 * the wrong type fails with ClassCastException only when its branch runs.
 */
package unnamed

import ai.brironex.data.db.entity.CollectionEntity
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.ui.editor.NativeBridge
import android.graphics.PointF
import android.graphics.RectF
import android.util.SparseArray
import androidx.pdf.selection.SelectionModel
import androidx.pdf.selection.UiSelectionBoundary

class EditorSuspendLambda(
    private val variant: Int,
    private var first: Any?,
    private var second: Any?,
    private var third: Any?,
    private var fourth: Any?,
    private var fifth: Any?,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        when (variant) {
            // Variant 0 (the office reader's scope check) is ReaderStillCurrentCheck.
            1 -> {
                val collectionId = second as String
                val noteIds = third as ArrayList<String>
                val notes = fifth as ArrayList<NoteEntity>
                val database = (fourth as RecordingSnapshotStore).database
                for (noteId in noteIds) {
                    val dao = database.collectionDao()
                    dao.getChildCollections(noteId)
                }
                // Ids that no longer have a matching note are marked as deleted
                val removedIds = noteIds.filter { noteId -> notes.none { it.noteId == noteId } }
                // For example, ids [a, b] with notes [a, c] marks only b as deleted, and notes a
                // and c are then inserted.
                for (noteId in removedIds) {
                    val dao = database.noteDao()
                    dao.markDeleted(noteId)
                }
                database.noteDao().insertNotes(notes)
                // Every inserted note is linked to the collection except one whose id equals the
                // collection id, so no self-link is written here.
                val otherNotes = notes.filter { it.noteId != collectionId }
                for (entity in otherNotes) {
                    val dao = database.collectionDao()
                    dao.insertCollection(CollectionEntity(collectionId = collectionId, noteId = entity.noteId))
                }
                return Unit
            }
            else -> {
                val rect = third as RectF
                val pageNum = (second as PagePoint).pageNum
                val source = (first as PdfPageProvider).source
                // Select along the horizontal middle line of the rect
                val start = PointF(rect.left, (rect.bottom + rect.top) / 2.0f)
                val end = PointF(rect.right, (rect.bottom + rect.top) / 2.0f)
                // When the range yields no selection, the job ends with null instead of a model.
                val selection = (source as RemoteStub).selectRange(PagePointRange(start, end, pageNum)) ?: return null
                // Only the first selection part is used, and first() throws if the selection has
                // no parts.
                val content = UiDispatchers.selectionParts(selection).first() as ContentProperties
                val array = SparseArray<Any?>()
                val holder = TaggedHolder(array, 24)
                // The converted content is stored under the page number, so the holder's entries
                // are keyed by page.
                array.put(
                    pageNum,
                    FlowCollectKt.wrap((fourth as (ListHolder, ContentProperties) -> Any?).invoke(fifth as ListHolder, content)),
                )
                // The boundaries are read only after the page entry is put, so they come from the
                // content selected above.
                val bounds = holder.boundaries()
                return SelectionModel(
                    holder,
                    UiSelectionBoundary(bounds.first as PagePoint, false),
                    UiSelectionBoundary(bounds.second as PagePoint, false),
                    false,
                    24,
                )
            }
        }
    }
}
