/*
 * Full-screen viewer for a local image path passed in the intent, with a title bar that fades in
 * and out on each tap. onCreate inflates the binding, hides the status bar and keeps the screen
 * on, then reads the extras and closes when no path is given. loadImage builds an image URL for
 * the file on the IO dispatcher, then Coil loads it into photoView while the progress bar tracks
 * the request. Closing the screen always ends with a fade-out.
 */
package ai.brironex.ui.viewer

import ai.brironex.R
import ai.brironex.databinding.ActivityImageViewerBinding
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import coil.load
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.HostActivity

class ImageViewerActivity : HostActivity() {

    lateinit var binding: ActivityImageViewerBinding
    /**
     * Holds the intended toolbar state; it is flipped before the animation starts, so a quick
     * second tap reverses it.
     */
    private var isToolbarVisible = true

    companion object {
        private const val EXTRA_IMAGE_PATH = "extra_image_path"
        private const val EXTRA_TITLE = "extra_title"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This runs after setContentView because the insets controller is bound to binding.root.
        setupImmersiveMode()

        // Get parameters
        val imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH) ?: run {
            // Without a path there is nothing to show, so the screen closes before any view is
            // filled; a missing title just shows as empty.
            finish()
            return
        }
        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""

        // Setup views
        binding.tvTitle.text = title

        // Load image
        loadImage(imagePath)

        // Setup click listeners
        setupClickListeners()
    }

    private fun setupImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val wic = WindowInsetsControllerCompat(window, binding.root)
        wic.hide(WindowInsetsCompat.Type.statusBars())

        // Immersive mode behavior: swipe from edge to show system bars
        wic.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        wic.isAppearanceLightStatusBars = false

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun loadImage(imagePath: String) {
        lifecycleScope.launch {
            binding.progressBar.visibility = View.VISIBLE
            runCatching {
                val file = File(imagePath)
                // The URL is built off the main thread for a 1080x1920 target, while the Coil
                // request is started from the main thread.
                val imageUrl = withContext(Dispatchers.IO) {
                    ThumbnailLoader.videoThumbnailUrl(
                        ThumbnailRequest.Source.LocalFile(path = file.absolutePath),
                        width = 1080,
                        height = 1920,
                    )
                }
                binding.photoView.load(imageUrl) {
                    placeholder(R.drawable.header_placeholder)
                    error(R.drawable.header_placeholder)
                    // Coil's listener hides the progress bar on both success and error, and the
                    // outer onFailure covers errors while the URL is built.
                    listener(
                        onStart = { binding.progressBar.visibility = View.VISIBLE },
                        onSuccess = { _, _ -> binding.progressBar.visibility = View.GONE },
                        onError = { _, result ->
                            binding.progressBar.visibility = View.GONE
                            result.throwable.printStackTrace()
                        },
                    )
                }
            }.onFailure {
                binding.progressBar.visibility = View.GONE
                it.printStackTrace()
            }
        }
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.photoView.setOnViewTapListener { _, _, _ ->
            toggleToolbar()
        }
    }

    private fun toggleToolbar() {
        isToolbarVisible = !isToolbarVisible

        // Hiding fades to zero, then sets GONE in the end action; that action checks the current
        // flag, so a toolbar shown again mid-fade stays visible.
        binding.toolbar.animate()
            .alpha(if (isToolbarVisible) 1f else 0f)
            .setDuration(200)
            .withEndAction {
                if (!isToolbarVisible) {
                    binding.toolbar.visibility = View.GONE
                }
            }
            .start()

        if (isToolbarVisible) {
            // VISIBLE is set right away when showing, so the fade-in is seen.
            binding.toolbar.visibility = View.VISIBLE
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that the exit transition becomes a fade-out with no enter
        // animation.
        overridePendingTransition(0, android.R.anim.fade_out)
    }

}
