/*
 * Turns sync events into user feedback on MainActivity. Success is ignored, a failure shows a
 * toast with its message, and an authorization request shows a prompt only while the workspace is
 * current.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.data.sync.SyncEvent
import ai.brironex.R

import kotlinx.coroutines.flow.FlowCollector

class SyncEventSink(
    val activity: MainActivity
) : FlowCollector<SyncEvent> {

    override suspend fun emit(value: SyncEvent) {
        when (value) {
            is SyncEvent.Success -> Unit
            is SyncEvent.Failed -> ToastUtils.showToast(
                activity, null,
                activity.getString(R.string.sync_error, value.message),
            )
            is SyncEvent.AuthorizationRequired -> if (activity.isWorkspaceCurrent()) activity.showRecordingAuthorizationRequired()
        }
    }
}
