/*
 * Suspends until the output records its outcome, then returns it.
 */
package ai.brironex.ui.pdf

internal class PdfRotationAwaitJob(private val output: PdfRotationOutput) {
    /**
     * 等待输出的终态。
     */
    suspend operator fun invoke(): Boolean {
        return output.finished.await()
    }
}
