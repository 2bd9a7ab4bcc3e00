/*
 * What a button of an open desktop PDF preview runs (ViewerAdapter.setFiles, kind 4: the fragment and
 * one ActionItem). The save action (FileActionType.DOWNLOAD) hands the open PDF to the fragment's
 * export helper through ViewerAdapter.exportFile; for the other kinds nothing in the first commit says
 * what they do, so, as in the thumbs popup's rows (OptionClickListener), the tap does nothing.
 * Written from its caller.
 */
package unnamed

class ScrollChangeAction(private val target: Any, private val kind: Int, private val item: ActionItem) : () -> Unit {
    override fun invoke() {
        val fragment = target as DesktopPdfFragment
        val session = fragment.channel ?: return
        val preview = fragment.overlay ?: return
        if (item.type == FileActionType.DOWNLOAD) session.adapter.exportFile(preview.file)
    }
}
