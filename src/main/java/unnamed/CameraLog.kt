/*
 * CameraX's log under the name its camera code calls: tagged lines handed on to
 * androidx.camera.core.Logger, which keeps CameraX's own level.
 */
package unnamed

import androidx.camera.core.Logger

object CameraLog {
    @JvmStatic
    fun debug(tag: String, message: String) = Logger.d(tag, message)

    @JvmStatic
    fun warn(tag: String, message: String, error: Throwable?) = if (error == null) Logger.w(tag, message) else Logger.w(tag, message, error)

    @JvmStatic
    fun error(tag: String, message: String, error: Throwable?) = if (error == null) Logger.e(tag, message) else Logger.e(tag, message, error)
}
