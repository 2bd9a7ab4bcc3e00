package ai.brironex.ui.viewer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import ai.brironex.MainActivity
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import kotlinx.coroutines.runBlocking
import unnamed.InstanceCache
import unnamed.MediaPreviewFragment
import unnamed.NoteCardViewHolder
import unnamed.noteRow
import unnamed.showTheNoteList
import unnamed.signIn
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import unnamed.waitFor

/** An image note opens in another app, a video note from the main list in a page that plays it; the image and video viewers open a file made for the run. */
@RunWith(RobolectricTestRunner::class)
class ViewerJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idleUntil(condition: () -> Boolean) = waitFor(step = Duration.ofMillis(50), condition = condition)

    @Test
    fun imageViewerShowsTheImageFileAndATapHidesTheTitleBar() {
        val file = File(context.cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(context, ImageViewerActivity::class.java)
            .putExtra("extra_image_path", file.absolutePath).putExtra("extra_title", "Photo")
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        assertEquals("Photo", activity.binding.tvTitle.text.toString())

        idleUntil { activity.binding.progressBar.visibility == View.GONE }
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        val shown = activity.binding.photoView.drawable as BitmapDrawable
        assertEquals(Color.RED, shown.bitmap.getPixel(0, 0))

        val photoView = activity.binding.photoView
        val down = SystemClock.uptimeMillis()
        photoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        photoView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, activity.binding.toolbar.visibility)
    }

    @Test
    fun imageViewerEndsTheProgressWhenTheFileIsNoImage() {
        val file = File(context.cacheDir, "broken.png").apply { writeText("not an image") }
        val intent = Intent(context, ImageViewerActivity::class.java).putExtra("extra_image_path", file.absolutePath)
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        idleUntil { activity.binding.progressBar.visibility == View.GONE }
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun imageViewerClosesWithoutAPath() {
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java,
            Intent(context, ImageViewerActivity::class.java)).setup().get()
        assertTrue(activity.isFinishing)
    }

    /** A file note in the bound phone's list, its file in the notes folder. */
    private fun fileNoteOfTheBoundPhone(noteId: String, relativePath: String, source: NoteSource, title: String): File {
        signIn("42")
        val file = File(context.filesDir, relativePath).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        runBlocking {
            InstanceCache.get(context).database().noteDao().insertNote(NoteEntity(noteId = noteId, relativePath = relativePath,
                absolutePath = file.absolutePath, noteType = "File", noteSource = source.value, title = title, modifiedDate = 1))
        }
        return file
    }

    @Test
    fun aVideoNoteOpensFromTheMainListAsAPageThatPlaysIt() {
        val file = fileNoteOfTheBoundPhone("v1", "notes/v1/clip.mp4", NoteSource.Video, "Clip")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val list = activity.findViewById<RecyclerView>(ai.brironex.R.id.rv_notes)!!
        val row = { (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<NoteCardViewHolder>()
            .firstOrNull { it.binding.tvTitle.text.toString() == "Clip" } }
        showTheNoteList(activity)
        idleUntil { row() != null }
        row()!!.binding.cardNote.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<MediaPreviewFragment>().single()
        fun View.videoView(): VideoView? = this as? VideoView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).videoView() } }
        val video = shadowOf(page.requireView().videoView()!!) as ShadowVideoView
        assertEquals(Uri.fromFile(file).toString(), video.videoURIString)
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anImageNoteOpensFromTheMainListInAnotherAppThroughTheFileProvider() {
        val file = fileNoteOfTheBoundPhone("i1", "notes/i1/photo.jpg", NoteSource.Image, "Photo")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        noteRow(activity, "i1").binding.cardNote.performClick()
        val chooser = shadowOf(activity).nextStartedActivity!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/jpeg", view.type)
        assertEquals("content://ai.brironex.fileprovider/notes/i1/photo.jpg", view.data.toString())
    }

    @Test
    fun videoPlayerPlaysTheVideoFileAndShowsItsLength() {
        val file = File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        val intent = Intent(context, VideoPlayerActivity::class.java)
            .putExtra("extra_video_path", file.absolutePath).putExtra("extra_title", "Clip")
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        val videoView = activity.findViewById<android.widget.VideoView>(ai.brironex.R.id.video_view)!!
        val shadow = shadowOf(videoView) as ShadowVideoView
        assertEquals(Uri.fromFile(file).toString(), shadow.videoURIString)

        val uri = Uri.fromFile(file)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(3_725_000, 0))
        val player = MediaPlayer().apply { setDataSource(context, uri); prepare() }
        shadow.onPreparedListener.onPrepared(player)
        assertEquals("1:02:05", activity.findViewById<android.widget.TextView>(ai.brironex.R.id.tv_duration)!!.text.toString())
        assertEquals(ShadowVideoView.START, shadow.currentVideoState)
        // It plays on its own: its button offers Pause.
        assertEquals(ai.brironex.R.drawable.ic_pause, shadowOf(activity.findViewById<android.widget.ImageView>(ai.brironex.R.id.btn_play_pause)!!.drawable).createdFromResId)

        controller.pause()
        assertEquals(ShadowVideoView.PAUSE, shadow.currentVideoState)
    }

    @Test
    fun videoPlayerHandlesAPlaybackErrorItself() {
        val file = File(context.cacheDir, "bad.mp4").apply { writeBytes(ByteArray(8)) }
        val intent = Intent(context, VideoPlayerActivity::class.java).putExtra("extra_video_path", file.absolutePath)
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val shadow = shadowOf(activity.findViewById<android.widget.VideoView>(ai.brironex.R.id.video_view)!!) as ShadowVideoView
        assertTrue(shadow.onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
        assertEquals(View.GONE, activity.findViewById<View>(ai.brironex.R.id.progress_bar)!!.visibility)
    }

    @Test
    fun videoPlayerClosesWhenTheFileIsGone() {
        val intent = Intent(context, VideoPlayerActivity::class.java)
            .putExtra("extra_video_path", File(context.cacheDir, "missing.mp4").absolutePath)
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get().isFinishing)
    }
}
