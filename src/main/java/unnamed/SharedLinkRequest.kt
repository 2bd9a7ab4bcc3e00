/*
 * A link shared into the app that goes to the bound desktop (RemoteAccess.sendSharedLink): the
 * URL, the title made from the shared text, and an optional note.
 */
package unnamed

data class SharedLinkRequest(val url: String, val title: String, val note: String?)
