/*
 * Image addresses for the viewers. ImageViewerActivity asks, off the main thread, for the address of
 * a local file with the size it will show it at; a local file is read whole from its file URI, and
 * the image loader fits it to that size in the view.
 */
package ai.brironex.ui.viewer

import android.net.Uri
import java.io.File

object ThumbnailLoader {

    @Suppress("UNUSED_PARAMETER")
    fun videoThumbnailUrl(source: ThumbnailRequest.Source, width: Int, height: Int): String = when (source) {
        is ThumbnailRequest.Source.LocalFile -> Uri.fromFile(File(source.path)).toString()
    }
}

/** What a viewer's image comes from. */
class ThumbnailRequest {
    sealed interface Source {
        data class LocalFile(val path: String) : Source
    }
}
