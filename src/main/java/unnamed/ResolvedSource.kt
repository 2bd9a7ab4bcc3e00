/*
 * One record of the office original store (original.json, word-preview-original.json): the note it
 * was opened for, the desktop file it came from, its size and hash, the local copy and what the
 * desktop reported about the file then.
 */
package unnamed

import java.io.File

class ResolvedSource(
    @JvmField val label: String?,
    @JvmField val source: RemoteSource,
    @JvmField val metadata: CacheEntry,
    @JvmField val file: File,
    @JvmField val remoteInfo: FileMetadata?,
) {
    val fingerprint: CacheEntry get() = metadata

    fun toResolved(stale: Boolean) = PresentationSource(file, stale, metadata, remoteInfo)
}

typealias OriginalRecord = ResolvedSource

typealias NoteAttachment = ResolvedSource
