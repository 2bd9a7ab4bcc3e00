/*
 * The size and SHA-256 of a file, and for a .docx original the desktop's Word preview revision: what
 * the office original store records for an original or a preview (original.json,
 * word-preview.json) and what the desktop reports for a file (DesktopRemoteClient's file version).
 */
package unnamed

data class CacheEntry(@JvmField val size: Long, @JvmField val sha256: String, @JvmField val revision: String?) {
    /** The same content: size and hash agree; the revision is compared by the callers that need it. */
    fun matches(other: CacheEntry): Boolean = size == other.size && sha256 == other.sha256

    val wordPreviewRevision: String? get() = revision
}
