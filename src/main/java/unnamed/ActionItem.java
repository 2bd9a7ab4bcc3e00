/*
 * One action that the Coremio embed page offers on the item it shows (its "file-actions" message,
 * read by WebMessageHandler): the kind of action and its label. DesktopPdfFragment keeps the list as
 * pdfItems for the thumbs popup, and ViewerAdapter.setFiles puts one button each on an open PDF
 * preview, the icon picked by the kind's order (DesktopPdfFragment.iconForState). Written from its
 * callers.
 */
package unnamed;

public final class ActionItem {
    public final Enum<?> type;
    public final String title;

    public ActionItem(Enum<?> type, String title) {
        this.type = type;
        this.title = title;
    }
}
