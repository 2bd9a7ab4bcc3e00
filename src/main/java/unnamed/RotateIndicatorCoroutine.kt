/*
 * Holds three suspend extensions: one forwards a thumbnail load, one steps a PDF page toward its
 * target rotation and reports failure, and one publishes a load result only while its generation
 * number is still current.
 */
package unnamed

import android.view.View
import java.util.concurrent.CancellationException

suspend fun ImagePickerDialog.rotateThumbnailIndicator(pos: Int) {
    this.loadThumbnail(pos)
}

// Turns the page a quarter at a time until the target rotation is reached.
suspend fun PdfRotateController.rotateToTarget() {
    try {
        while (currentRotation != targetRotation) {
            // Wraps after 3, so going from 3 to target 1 applies 0, then 1.
            val next = (currentRotation + 1) % 4
            applyRotation(next)
            currentRotation = next
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation ends the coroutine instead of being reported as a failed
        // rotation.
        throw e
    } catch (e: Exception) {
        // Sets the target to the last applied rotation so both fields agree again after a failure.
        targetRotation = currentRotation
        AppLogger.w(e, "pdf_rotate_failed")
        ToastUtils.showTimedToast(activity, null, activity.getString(2131755609), 2500L)
    } finally {
        progressView.visibility = View.GONE
    }
}

// Publishes the loaded result, but only if no newer load was started meanwhile.
suspend fun StateLoader.loadState(requestGeneration: Int) {
    try {
        val result = loader.invoke() as LoadResult
        if (requestGeneration == generation) {
            state.updateState(
                null,
                if (result.size > 44L) LoadedState(result) else if (showStatus) EmptyState else IdleState
            )
        }
    } catch (e: CancellationException) {
        // A cancelled load that is still current falls back to idle before the cancellation
        // propagates.
        if (requestGeneration == generation) {
            state.updateState(null, IdleState)
        }
        throw e
    } catch (e: Exception) {
        if (requestGeneration == generation) {
            state.updateState(null, if (showStatus) ErrorState else IdleState)
        }
    }
}
