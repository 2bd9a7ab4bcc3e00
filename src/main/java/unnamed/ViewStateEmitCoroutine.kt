/*
 * Emits one page event on the view model's event flow: kind 0 sends a bitmap-ready event, and any
 * other kind sends a page-index event.
 */
package unnamed

class ViewStateEmitCoroutine(
    val `$viewModel`: PdfViewModel,
    val `$pageIndex`: Int,
    val `$kind`: Int,
) {

    suspend operator fun invoke(): Unit {
        if (this.`$kind` == 0) {
            this.`$viewModel`.events.emit(PageBitmapReadyEvent(this.`$pageIndex`))
        } else {
            this.`$viewModel`.events.emit(PageIndexEvent(this.`$pageIndex`))
        }
    }
}
