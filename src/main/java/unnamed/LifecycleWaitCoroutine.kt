/*
 * Starts collecting the fragment's viewModel uiState into ImmersiveLambda, either immediately in
 * mode 0 or, in any other mode, only after the fragment's view lifecycle reaches STARTED.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import kotlinx.coroutines.launch

class LifecycleWaitCoroutine(private val fragment: PdfViewerFragment, private val mode: Int) {
    // mode 0 直接收集 uiState；其他值等视图生命周期进入 STARTED 后再启动收集
    suspend fun run() {
        when (mode) {
            0 -> runImmersive()
            else -> runWaitForStart()
        }
    }

    private suspend fun runImmersive() {
        this.fragment.viewModel.uiState.collect(ImmersiveLambda(this.fragment, 0))
    }

    private suspend fun runWaitForStart() {
        this.fragment.viewLifecycleOwner.lifecycle.withStarted {
            // The collection runs in a new coroutine in the view's lifecycleScope, so it stops
            // when the view is destroyed, and withStarted returns as soon as the coroutine is
            // launched.
            this.fragment.viewLifecycleOwner.lifecycleScope.launch {
                LifecycleWaitCoroutine(fragment, 0).run()
            }
        }
    }
}
