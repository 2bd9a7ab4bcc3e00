/*
 * Office documents (Word, Excel, PowerPoint: the set of WordPreviewFiles.documentExtensions) open
 * through the office original route (NativeBridge.openDesktopFile); every other desktop file opens
 * as a page or a download. The check is TlsPinning's hasDocumentExtension, under the name the
 * bridge calls.
 */
package unnamed

import java.util.Locale

object FileTypes {
    private val documentExtensions = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx")

    fun isOfficeLink(fileName: String): Boolean {
        // "report.DOCX" gives "docx"; a name without a dot gives an empty extension.
        val extension = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return documentExtensions.contains(extension)
    }
}
