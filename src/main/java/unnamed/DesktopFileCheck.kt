/*
 * Fetches the source file of an office original from the bound desktop into the file the store
 * gives (NativeBridge.readOfficeOriginal, kind 11); the store then checks the copy against what the
 * desktop reported.
 */
package unnamed

import java.io.File
import kotlin.coroutines.Continuation

class DesktopFileCheck(
    private val client: DesktopRemoteClient,
    private val source: RemoteSource,
    private val binding: String,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (File) -> Unit {
    override suspend fun invoke(file: File) {
        client.downloadRemoteFile(source.desktop, source.path, file, binding)
    }
}
