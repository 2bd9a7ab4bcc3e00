/*
 * Keeps an update dialog presenter fed from the update controller's state flow and dismisses it
 * whenever that collection ends.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import ai.brironex.MainActivity

// Variant 0 collects the update state until cancelled and then dismisses the presenter;
// any other variant runs variant 0 while the activity is resumed.
suspend fun MainActivity.resumeActivityCoroutine(presenter: UpdateDialogPresenter, messageFormat: Int) {
    if (messageFormat == 0) {
        try {
            this.updateViewModel.updateController.stateFlow.collect(StateCollector(presenter, 1))
        } finally {
            // In finally, so the presenter is dismissed both on cancellation and when collection
            // fails.
            presenter.dismiss()
        }
    } else {
        LifecycleUtils.repeatOnLifecycle(this, Lifecycle.State.RESUMED) {
            resumeActivityCoroutine(presenter, 0)
        }
    }
}
