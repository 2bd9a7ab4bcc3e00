/*
 * Recording state that the account code checks: whether a recording session is running. Account
 * switches and new sign-ins are refused while it is.
 */
package unnamed

object RecordingController {
    @JvmField
    @Volatile
    var isSessionRunning: Boolean = false
}
