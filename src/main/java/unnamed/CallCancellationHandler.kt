/*
 * Cancels an HTTP call when the coroutine that waits for it is cancelled (DesktopUploader's file
 * post, kind 2).
 */
package unnamed

import okhttp3.Call

class CallCancellationHandler(private val call: Call, private val kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = call.cancel()
}
