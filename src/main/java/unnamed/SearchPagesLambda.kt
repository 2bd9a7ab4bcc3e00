/*
 * Passes a search query, with its offset and limit, to the view model's search repository as a
 * range replacement.
 */
package unnamed

import androidx.pdf.viewer.fragment.PdfDocumentViewModel

public suspend fun searchPages(viewModel: PdfDocumentViewModel, query: String, offset: Int, limit: Int) {
      // searchRepository is lateinit, so reading it before it is set throws
      val search5 = viewModel.searchRepository
            search5.replaceRange(query, offset, limit)
}
