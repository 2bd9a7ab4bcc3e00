/*
 * Variant 0 loads the page size; any other variant loads the page index.
 */
package unnamed

class SuspendCallWrapper(private val state: PdfPageState, private val variant: Int) { suspend fun run() {
        when (variant) {
        0 -> state.loadPageSize()
        else -> state.loadPageIndex()
        }
    } }
