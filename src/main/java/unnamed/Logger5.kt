/*
 * The app's log (LogForest) under the name Logger5. log writes a message with its error, and
 * logFailure the stage at which a job failed, with the error.
 */
package unnamed

object Logger5 : LogForest() {
    @JvmField val logger: LogTree = this

    @JvmStatic
    fun log(message: String?, error: Throwable?) = e(error, message)

    @JvmStatic
    fun logFailure(stage: String, error: Throwable) = e(error, stage)
}
