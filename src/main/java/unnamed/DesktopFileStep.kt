/*
 * What the office original store asks the bound desktop about the source file before it reuses or
 * fetches a copy (NativeBridge.readOfficeOriginal): kind 0 the file's version (size, SHA-256 and the
 * Word preview revision), kind 1 its size and modification time. Both go through the desktop
 * client with the binding as the operation id.
 */
package unnamed

import kotlin.coroutines.Continuation

class DesktopFileStep<T>(
    private val client: DesktopRemoteClient,
    private val source: RemoteSource,
    private val binding: String,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    private val kind: Int,
) : suspend () -> T {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(): T = when (kind) {
        0 -> client.fetchFileVersion(source.desktop, source.path, binding)
        else -> client.inspectLocalPath(source, binding)
    } as T
}
