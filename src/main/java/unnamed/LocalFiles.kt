/*
 * A desktop path that also names a file on this device (a file already fetched, or a path under
 * the app's storage), or null when there is none.
 */
package unnamed

import java.io.File

object LocalFiles {
    fun resolve(path: String): File? = File(path).takeIf { it.isAbsolute && it.isFile }
}
