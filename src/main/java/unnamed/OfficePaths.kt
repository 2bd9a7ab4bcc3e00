/*
 * Paths of office originals on the paired desktop that the page may name: absolute local paths,
 * Unix style or starting with a drive letter (as the desktop's local HTML paths are checked).
 */
package unnamed

object OfficePaths {
    private val drivePath = Regex("^[A-Za-z]:[\\\\/]")

    fun isLocalPath(path: String): Boolean = path.startsWith('/') || drivePath.containsMatchIn(path)
}
