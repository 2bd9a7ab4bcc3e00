/*
 * Waits delayMillis, then cancels the shared popup job, dismisses the current popup and clears
 * both ToastUtils fields.
 */
package unnamed

import kotlinx.coroutines.delay

/**
 * Suspends for [delayMillis], then cancels the popup's job and dismisses the current popup.
 */
class PopupDismisser(private val delayMillis: Long) {

    suspend operator fun invoke() {
        delay(delayMillis)
        ToastUtils.toastJob?.cancel()
        ToastUtils.toastJob = null
        ToastUtils.currentToast?.dismiss()
        ToastUtils.currentToast = null
    }
}
