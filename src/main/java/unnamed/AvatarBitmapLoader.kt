/*
 * Converts a decoded image to a bitmap, crops it to a centered circle once per transformation
 * entry, and rewraps it with the original metadata. The same object also uploads meeting
 * recordings for the signed-in account. That upload holds the manager's mutex, so only one pass
 * runs at a time, and it re-checks remote access and the current account before each upload.
 */
package unnamed

import ai.brironex.data.model.NoteSource
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock

object AvatarBitmapLoader {

    fun applyTransformations(
        scope: CoroutineScope,
        result: DecodedImage,
        options: ImageOptions,
        transformations: List<CircleTransformation>,
        request: ImageRequestSpec,
    ): DecodedImage {
        val input: Drawable = result.drawable
        // The source bitmap is reused only when its config (ARGB_8888 if null) is in the valid
        // set; otherwise the drawable is rasterized with the options' config, size and scale.
        var bitmap: Bitmap = if (input is BitmapDrawable) {
            val source = input.bitmap
            val config = source.config ?: Bitmap.Config.ARGB_8888
            if (BitmapConfigs.VALID.contains(config)) {
                source
            } else {
                DrawableBitmaps.toBitmap(input, options.config, options.size, options.scale, options.allowInexactSize)
            }
        } else {
            DrawableBitmaps.toBitmap(input, options.config, options.size, options.scale, options.allowInexactSize)
        }

        // Applies one circle crop per list element, checking for cancellation after each pass so a
        // cancelled scope stops between crops.
        repeat(transformations.size) {
            bitmap = circleBitmap(bitmap)
            scope.ensureActive()
        }

        val resources: Resources = request.context.resources
        return DecodedImage(
            BitmapDrawable(resources, bitmap),
            result.isSampled,
            result.dataSource,
            result.diskCacheKey,
        )
    }

    /**
     * Draws an opaque circle as wide as the shorter side, then draws the source with SRC_IN so
     * only pixels inside the circle remain. The source is centered: a 200x100 bitmap gives
     * diameter 100 and radius 50, with offsetX 50-100 = -50 and offsetY 0, which trims 50 pixels
     * from each side.
     */
    private fun circleBitmap(bitmap: Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val diameter = minOf(bitmap.width, bitmap.height)
        val radius = diameter / 2f

        val output = Bitmap.createBitmap(diameter, diameter, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawCircle(radius, radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        val offsetX = radius - bitmap.width / 2f
        val offsetY = radius - bitmap.height / 2f
        canvas.drawBitmap(bitmap, offsetX, offsetY, paint)
        return output
    }

    suspend fun syncMeetingRecordings(
        manager: MeetingSyncManager,
        recordingId: String?,
    ) {
        manager.syncMutex.withLock {
            // No sync happens while remote access is connected, and a null or blank account id
            // also ends the pass.
            if (manager.app.remoteAccess.isConnected) {
                return
            }
            val accountId = MeetingSyncManager.currentAccountId()?.takeUnless { it.isBlank() } ?: return

            val store = manager.recordingStore
            val candidates: Iterable<RecordingEntry> = if (recordingId == null) {
                store.all()
            } else {
                val entry = store.find(recordingId)
                // With an explicit id, the entry is kept only if it exists and has a local file;
                // the all-entries path applies no such check.
                listOfNotNull(if (entry == null || entry.localFile == null) null else entry)
            }
            val matching = candidates.filter { it.account.id == accountId }

            for (entry in matching) {
                // Stop as soon as remote access starts or the signed-in account changes.
                if (manager.app.remoteAccess.isConnected || MeetingSyncManager.currentAccountId() != accountId) {
                    break
                }
                val status: SyncStatus = manager.uploader.upload(
                    entry,
                    { manager.prepareUpload(entry) },
                    { entry.id },
                )
                // The status is stored only if the account is unchanged after the upload, so a
                // result is never written under a different account.
                if (MeetingSyncManager.currentAccountId() == accountId) {
                    manager.app.noteRepository.dao.updateSyncStatus(
                        entry.id,
                        NoteSource.MeetingRecording.value,
                        status,
                    )
                }
            }
        }
    }
}
