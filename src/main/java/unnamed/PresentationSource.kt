/*
 * An office original as the reader gets it from the store: the local file, whether it is a saved
 * version (the desktop copy could not be synced, so only cached previews are used), its size and
 * hash, and what the desktop reported about it.
 */
package unnamed

import java.io.File

class PresentationSource(
    @JvmField val file: File,
    @JvmField val stale: Boolean,
    @JvmField val original: CacheEntry,
    val remoteInfo: FileMetadata?,
) {
    // The bridge, the Word preview job and the presentation export read the same fields under
    // these names.
    val fromSavedVersion: Boolean get() = stale
    val cacheOnly: Boolean get() = stale
    val fingerprint: CacheEntry get() = original
    val hash: String get() = original.sha256
    val revision: String? get() = original.revision
}

typealias NoteUpload = PresentationSource

typealias OfficeReadResult = PresentationSource
