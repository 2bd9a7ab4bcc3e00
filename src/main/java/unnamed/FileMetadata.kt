/*
 * The size and modification time (ms) the desktop reports for a file (mainAPI.inspectLocalPath),
 * recorded with an office original as modifiedAt.
 */
package unnamed

data class FileMetadata(@JvmField val size: Long, @JvmField val mtimeMs: Double)

typealias RemoteFileInfo = FileMetadata
