/*
 * The Coremio embed page's messages as WebMessageHandler reads them (channel "coremio-embed"):
 * ready, auth-required, state (ScreenState), flushed, open, pdf-source and file-actions. Written
 * from their caller.
 */
package unnamed

object ReadyMessage

object AuthRequiredMessage

data class FlushedMessage(@JvmField val requestId: String, @JvmField val ok: Boolean)

data class OpenMessage(@JvmField val path: String, @JvmField val target: String)

data class PdfSourceMessage(@JvmField val version: Int, @JvmField val itemId: String, @JvmField val name: String)

data class FileActionsMessage(
    @JvmField val itemId: String,
    @JvmField val actions: ArrayList<ActionItem>,
    @JvmField val copiedMessage: String,
)
