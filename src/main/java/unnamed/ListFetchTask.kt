/*
 * Loads one page window at the fixed offset and limit, then returns it as an immutable list.
 */
package unnamed

class ListFetchTask(
    private val loader: PdfPageProvider,
    private val offset: Int,
    private val limit: Int,
) {

    suspend fun fetchPage(): List<*> {
        val raw = loader.loadPages(offset, limit)
        return raw.toImmutableList()
    }

}
