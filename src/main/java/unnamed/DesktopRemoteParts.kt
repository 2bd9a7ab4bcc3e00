/*
 * What DesktopRemoteClient names and no file defined: the callers it is given (the signed-in
 * account, the session check, the desktop list, and the two desktop calls, which RemoteAccess
 * makes over its relay link) and the desktop file records it reads and returns.
 */
package unnamed

import org.json.JSONArray

typealias AccountIdProvider = () -> String?

typealias SessionChecker = suspend () -> Any?

typealias DesktopLister = suspend (String) -> List<DesktopStatus>

/** A mainAPI call with positional args: (desktop, channel, args, operation) to the reply's JSON text. */
typealias RemoteCallFunction = suspend (String, String, JSONArray, String?) -> String

/** One RPC call to a desktop: (desktop, method, params as JSON text, timeout ms, operation) to the result's JSON text. */
typealias RemoteWebCaller = suspend (String, String, String, Long, String?) -> String

/** Bytes written so far and the declared total of a download. */
typealias FileProgress = (Long, Long) -> Unit

/** The progress of the Word preview's download, which nothing shows. */
class ProgressCallbacks(val total: Number, val kind: Int) : (Long, Long) -> Unit {
    override fun invoke(written: Long, size: Long) {}
}

/** A file on a desktop: its desktop id and local path there (the office original store's source). */
typealias DesktopFileSource = RemoteSource

/** What tells one version of a desktop file from another (remoteWeb.fileVersion); the store records the same. */
typealias DesktopFileVersion = CacheEntry

typealias DesktopFileMetadata = FileMetadata
