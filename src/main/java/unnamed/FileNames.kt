/*
 * File names the office original store keeps a desktop file under: sanitize puts the replacement
 * (or nothing, for null) in place of each control character and path separator, and cuts the name
 * to maxLength when one is given; a safe name is one that sanitizing leaves as it is and that is
 * neither blank nor a dot folder.
 */
package unnamed

object FileNames {
    @JvmStatic
    fun sanitize(name: String, maxLength: Int?, replacement: (Char) -> Char?): String {
        val sanitized = buildString {
            for (c in name) {
                if (c.isISOControl() || c == '/' || c == '\\') replacement(c)?.let(::append) else append(c)
            }
        }
        return if (maxLength != null) sanitized.take(maxLength) else sanitized
    }

    @JvmStatic
    fun isSafeFileName(name: String): Boolean =
        name.isNotBlank() && name != "." && name != ".." && sanitize(name, null) { null } == name
}

/**
 * A desktop file's name for a local copy: sanitized, or the fallback's name when what is left is
 * not a safe file name.
 */
fun sanitizeFileName(name: String, maxLength: Int?, fallback: () -> String): String =
    FileNames.sanitize(name, maxLength) { '_' }.takeIf(FileNames::isSafeFileName) ?: fallback()
