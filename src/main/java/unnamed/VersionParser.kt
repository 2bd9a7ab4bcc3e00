/*
 * The desktop app's version: major and minor number first (groups 1 and 2), then any further
 * parts, such as "3.27.1" or "4.0.0-beta".
 */
package unnamed

object VersionParser {
    val pattern = Regex("""(\d+)\.(\d+)(?:[.\-+].*)?""")
}
