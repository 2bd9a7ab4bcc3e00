/*
 * The enterprise remote desktop viewer's bridge calls, which reach the app as web messages
 * (MessageListenerAdapter kind 19) instead of through the JavaScript interface: each method with
 * its JSON arguments goes to the host's NativeBridge.call, as a page's _dsbridge call does.
 */
package unnamed

class ViewerMessageHandler(private val host: NoteEditorHost, @Suppress("UNUSED_PARAMETER") kind: Int) {
    fun invoke(method: String, args: String) {
        host.nativeBridge.call(method, args)
    }
}
