/*
 * A page of the main screen's stack that previews one local file (MainActivity.openMedia): its
 * arguments are the file's path, its title and whether it is a video. A video plays in a VideoView
 * with media controls; an image (the note list sends SVG images here) is drawn by a WebView.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import java.io.File

class MediaPreviewFragment : Fragment() {
    private var videoView: VideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val file = File(args.getString("path").orEmpty())
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(-0x1000000) }
        root.addView(TextView(context).apply {
            text = args.getString("title").orEmpty().ifEmpty { file.name }
            setTextColor(-0x1)
            gravity = Gravity.CENTER
            setPadding(24, 24, 24, 24)
        })
        val content = if (args.getBoolean("video")) {
            VideoView(context).apply {
                videoView = this
                setMediaController(MediaController(context).also { it.setAnchorView(this) })
                setVideoURI(Uri.fromFile(file))
                setOnPreparedListener { start() }
            }
        } else {
            WebView(context).apply {
                settings.allowFileAccess = true
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
                loadUrl(Uri.fromFile(file).toString())
            }
        }
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onPause() {
        videoView?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        videoView?.stopPlayback()
        videoView = null
        super.onDestroyView()
    }
}
