/*
 * A phone-audio capture's hold on its media projection. When the system or the user stops the
 * projection, the listener gets this state (the service's listener then finishes the session if
 * the controller still records through it); released is set once the projection has stopped.
 */
package unnamed

import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper

class AudioEncoderState(val projection: MediaProjection, @JvmField val listener: (AudioEncoderState) -> Any?) {
    @JvmField
    @Volatile
    var released = false

    init {
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                released = true
                listener(this@AudioEncoderState)
            }
        }, Handler(Looper.getMainLooper()))
    }
}
