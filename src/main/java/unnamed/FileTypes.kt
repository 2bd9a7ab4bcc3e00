/*
 * Office documents (Word, Excel, PowerPoint) open through the office original route
 * (NativeBridge.openDesktopFile); every other desktop file opens as a page or a download.
 */
package unnamed

object FileTypes {
    private val officeExtensions = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx")

    fun isOfficeLink(path: String): Boolean =
        path.replace('\\', '/').substringAfterLast('/').substringAfterLast('.', "").lowercase() in officeExtensions
}
