/*
 * What a button of an open desktop PDF preview runs (ViewerAdapter.setFiles, kind 4: the fragment and
 * one ActionItem). The first kind of action has the save icon: it hands the open PDF to the
 * fragment's export helper through ViewerAdapter.exportFile. Written from its caller.
 */
package unnamed

class ScrollChangeAction(private val target: Any, private val kind: Int, private val item: ActionItem) : () -> Unit {
    override fun invoke() {
        val fragment = target as DesktopPdfFragment
        val session = fragment.channel ?: return
        val preview = fragment.overlay ?: return
        if (item.type.ordinal == 0) session.adapter.exportFile(preview.file)
    }
}
