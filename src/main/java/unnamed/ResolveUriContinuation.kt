/*
 * Resolves the URI at position on dispatcher k50.B; an accepted result refreshes that item and
 * returns early, otherwise a rejected result goes to DeleteTaskBlock or a null result sets the
 * subtitle, and the button is re-enabled.
 */
package unnamed

import kotlinx.coroutines.Dispatchers

import android.net.Uri

suspend fun resolveUri(host: FileIndex, position: Int, config: PageCandidate, checker: PickerItem, fallback: FileDeleteTask?) {
    val callin = host.listener
    // Throws ClassCastException if the stored entry is not a Uri.
    val type = host.uris[position] as Uri
    val uriSet = host.extraUris
    val parsed = CoroutineLauncher.withContext(Dispatchers.IO, ResolvePhotoBlock(callin, type, config, uriSet, null, 1)) as FileDeleteTask?
    // An accepted result refreshes the item, then runs the fallback task if one was given
    if (parsed != null && checker.matches(parsed)) {
        host.reloadItem(position)
        host.updateUi()
        if (fallback != null) {
            CoroutineLauncher.withContext(Dispatchers.IO, DeleteTaskBlock(fallback, host, null, 18))
            return
        }
        return
    }
    if (parsed != null) {
        // A rejected result, not the fallback, is passed to DeleteTaskBlock.
        CoroutineLauncher.withContext(Dispatchers.IO, DeleteTaskBlock(parsed, host, null, 18))
    }
    if (parsed == null) {
        host.subtitleView.setText(2131755526)
    }
    // Reached only on the rejected or null paths.
    host.primaryButton.setEnabled(true)
}
