/*
 * Registered by RecordingService for screen-off broadcasts for as long as the service lives: it
 * republishes the recording notification, so the lock screen shows the current state and time.
 */
package unnamed

import ai.brironex.service.RecordingService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenStateReceiver(private val service: RecordingService) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        service.refreshForegroundNotification(intent?.action)
    }
}
