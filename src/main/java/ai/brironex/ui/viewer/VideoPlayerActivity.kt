/*
 * Plays a local video file full-screen with an overlay of title, seek bar and play/pause controls.
 * onCreate reads the path and title from the intent, then setupVideoView loads the file; its
 * prepared callback shows the duration, picks the screen orientation, starts playback and starts
 * both timers. One main-thread handler runs two jobs: a repeating progress refresh and a delayed
 * auto-hide of the controls. isDragging and isPlaying gate these jobs, and onDestroy clears the
 * handler and stops playback.
 */
package ai.brironex.ui.viewer

import ai.brironex.R
import ai.brironex.databinding.ActivityVideoPlayerBinding
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.io.File
import java.util.Locale
import unnamed.BaseActivity

/**
 * 视频播放器
 */
class VideoPlayerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_VIDEO_PATH = "extra_video_path"
        private const val EXTRA_TITLE = "extra_title"

        /**
         * The progress refresh runs every 500 ms, and the controls fade out 3000 ms after the last
         * interaction.
         */
        private const val PROGRESS_UPDATE_INTERVAL = 500L
        private const val AUTO_HIDE_DELAY = 3000L
    }

    lateinit var binding: ActivityVideoPlayerBinding

    /**
     * Bound to the main looper, so both runnables touch views on the UI thread; onDestroy clears
     * everything posted to it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    // 控制栏显示状态
    private var isControlsVisible = true
    /**
     * Runs hideControls, which does nothing while the video is paused.
     */
    @JvmField val hideControlsRunnable = Runnable { hideControls() }

    // 进度更新
    private val updateProgressRunnable = object : Runnable {
        // Reposts itself after each refresh, so the loop runs until it is removed;
        // startProgressUpdate removes it first so only one chain is ever queued.
        override fun run() {
            updateProgress()
            handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL)
        }
    }

    /**
     * Set while the user holds the seek bar; updateProgress skips while it is set, so the loop
     * cannot move the thumb under the finger.
     */
    @JvmField var isDragging = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupImmersiveMode()

        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""

        // finish does not end onCreate, so the return stops setup from running without a path.
        if (videoPath == null) {
            finish()
            return
        }

        binding.tvTitle.text = title

        setupVideoView(videoPath)
        setupClickListeners()
        setupSeekBar()
    }

    private fun setupImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val controller = WindowCompat.getInsetsController(window, binding.root)

        controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun setupVideoView(videoPath: String) {
        val file = File(videoPath)
        // A missing file ends the activity before any listener is attached, so nothing plays.
        if (!file.exists()) {
            finish()
            return
        }

        val uri = Uri.fromFile(file)
        binding.videoView.setVideoURI(uri)

        // 准备完成
        binding.videoView.setOnPreparedListener { mp ->
            binding.progressBar.visibility = View.GONE

            // 自适应视频方向
            autoSetOrientation(mp)

            // Example: a duration of 3725000 ms is 3725 s, which shows as 1:02:05; 125000 ms shows
            // as 2:05.
            val duration = mp.duration
            val totalSecs = duration / 1000
            val hours = totalSecs / 3600
            val minutes = (totalSecs % 3600) / 60
            val seconds = totalSecs % 60
            binding.tvDuration.text = if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%d:%02d", minutes, seconds)
            }

            // 自动播放
            binding.videoView.start()
            // Playback starts before scheduleHideControls because that method only posts the hide
            // when isPlaying is true.
            startProgressUpdate()

            scheduleHideControls()
        }

        // 播放完成
        binding.videoView.setOnCompletionListener {
            // At completion isPlaying is false, so the button shows the play icon and the controls
            // stay up.
            updatePlayPauseButton()
            showControls()
        }

        // 播放错误
        binding.videoView.setOnErrorListener { _, _, _ ->
            binding.progressBar.visibility = View.GONE
            // Returning true reports the error as handled, so VideoView shows no default error
            // dialog and does not call the completion listener.
            true
        }
    }

    /**
     * 根据视频宽高比自动设置屏幕方向
     * 横向视频 -> 横屏播放
     * 竖向视频 -> 竖屏播放
     */
    private fun autoSetOrientation(mediaPlayer: MediaPlayer) {
        val videoWidth = mediaPlayer.videoWidth
        val videoHeight = mediaPlayer.videoHeight

        // A zero width or height, as with audio-only media, leaves the orientation unchanged; a
        // square video goes portrait because the test is strictly greater.
        if (videoWidth > 0 && videoHeight > 0) {
            requestedOrientation = if (videoWidth > videoHeight) {
                // 横向视频 -> 横屏（ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE）
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                // 竖向视频 -> 竖屏（ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT）
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
    }

    private fun setupClickListeners() {
        // 返回按钮
        binding.btnBack.setOnClickListener { finish() }

        // 点击视频区域切换控制栏
        binding.videoView.setOnClickListener { toggleControls() }

        // 播放/暂停
        binding.btnPlayPause.setOnClickListener {
            // After a pause, scheduleHideControls only cancels the pending hide, so the controls
            // stay visible.
            togglePlayPause()
            scheduleHideControls()
        }
    }

    private fun setupSeekBar() {
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val duration = binding.videoView.duration
                    // Progress is a percentage of the duration. Example: progress 25 with a 200000
                    // ms duration gives 50000 ms, shown as 0:50. This label never shows hours.
                    val seekTo = (progress * duration / 100)
                    val seconds = seekTo / 1000
                    val minutes = seconds / 60
                    val secs = seconds % 60
                    binding.tvCurrentTime.text = String.format(Locale.US, "%d:%02d", minutes, secs)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isDragging = true
                // Cancels any pending hide so the controls stay visible for the whole drag.
                handler.removeCallbacks(hideControlsRunnable)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isDragging = false
                val duration = binding.videoView.duration
                // The seek only happens on release; a null seekBar seeks to 0.
                val seekTo = (seekBar?.progress ?: 0) * duration / 100
                binding.videoView.seekTo(seekTo)
                scheduleHideControls()
            }
        })
    }

    private fun togglePlayPause() {
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
            // Stops the refresh loop while paused; resuming restarts it through
            // startProgressUpdate.
            handler.removeCallbacks(updateProgressRunnable)
        } else {
            binding.videoView.start()
            startProgressUpdate()
        }
        updatePlayPauseButton()
    }

    private fun updatePlayPauseButton() {
        binding.btnPlayPause.setImageResource(
            if (binding.videoView.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        )
    }

    private fun toggleControls() {
        if (isControlsVisible) {
            hideControls()
        } else {
            showControls()
            scheduleHideControls()
        }
    }

    private fun showControls() {
        isControlsVisible = true
        binding.toolbar.animate().alpha(1f).setDuration(200).start()
        binding.controlBar.animate().alpha(1f).setDuration(200).start()
    }

    private fun hideControls() {
        // While paused, the controls cannot be hidden and isControlsVisible stays true.
        if (!binding.videoView.isPlaying) return
        isControlsVisible = false
        binding.toolbar.animate().alpha(0f).setDuration(200).start()
        binding.controlBar.animate().alpha(0f).setDuration(200).start()
    }

    fun scheduleHideControls() {
        // Removing the pending hide first restarts the 3 s countdown on each interaction instead
        // of queuing several hides.
        handler.removeCallbacks(hideControlsRunnable)
        if (binding.videoView.isPlaying) {
            handler.postDelayed(hideControlsRunnable, AUTO_HIDE_DELAY)
        }
    }

    private fun startProgressUpdate() {
        handler.removeCallbacks(updateProgressRunnable)
        handler.post(updateProgressRunnable)
    }

    private fun updateProgress() {
        if (isDragging) return

        val currentPosition = binding.videoView.currentPosition
        val duration = binding.videoView.duration

        if (duration > 0) {
            // Integer math. Example: 45000 ms of 180000 ms gives 45000*100/180000 = 25.
            val progress = (currentPosition * 100 / duration)
            binding.seekBar.progress = progress

            val seconds = currentPosition / 1000
            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60
            val secs = seconds % 60
            binding.tvCurrentTime.text = if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
            } else {
                String.format(Locale.US, "%d:%02d", minutes, secs)
            }
        }
    }

    override fun finish() {
        super.finish()
        // No enter animation and a fade-out exit; this applies to every finish, including the
        // early exits in onCreate.
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    override fun onPause() {
        super.onPause()
        // Pauses when the activity leaves the foreground and updates the icon to match.
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
            updatePlayPauseButton()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every callback and message, so neither loop touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        binding.videoView.stopPlayback()
    }
}
