/*
 * A link shared into the app that goes to the bound desktop (RemoteAccess.sendSharedLink): the
 * URL, the title made from the shared text, and the service's socket URL (null: the bound
 * desktop's link).
 */
package unnamed

data class SharedLinkRequest(val url: String, val title: String, val serviceWsUrl: String?)
