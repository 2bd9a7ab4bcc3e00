/*
 * Chooses one of three owner state flows by branch and collects it into the PdfView through a
 * PdfViewAction tagged 1, 2 or 3.
 */
package unnamed

import androidx.pdf.view.PdfView

class PdfViewSuspendJob(private val owner: PdfViewModel, private val pdfView: PdfView, private val branch: Int) {
    // Collects the chosen state into the view; the collection never completes on its own
    suspend fun run() {
        when (branch) {
            0 -> owner.primaryState.collect(PdfViewAction(pdfView, 1))
            1 -> owner.secondaryState.collect(PdfViewAction(pdfView, 2))
            else -> owner.tertiaryState.collect(PdfViewAction(pdfView, 3))
        }
    }
}
