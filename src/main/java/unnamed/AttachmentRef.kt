/*
 * What an exported recording session yields: the final audio file (m4a, or the merged WAV), the
 * note title, when the recording started, its session id and how many chunks it joined.
 */
package unnamed

import java.io.File

class AttachmentRef(
    @JvmField val file: File,
    @JvmField val title: String,
    @JvmField val startedAt: Long,
    @JvmField val sessionId: String,
    @JvmField val chunks: Int,
)

/** Supplies the title of a recording whose own title is blank. */
interface CredentialsReader : () -> String
