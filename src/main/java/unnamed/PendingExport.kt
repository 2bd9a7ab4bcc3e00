/*
 * One export of FileExporter: the file to copy and the flag its caller passes. Written from its
 * callers: saveAs aborts a second export at once, the host cancels a pending one when its view
 * goes; either way the export is marked aborted and nothing is copied.
 */
package unnamed

import java.io.File

class PendingExport(@JvmField val file: File, @JvmField val flag: Boolean) {
    @JvmField var aborted = false

    fun abort() {
        aborted = true
    }

    fun cancel() = abort()
}
