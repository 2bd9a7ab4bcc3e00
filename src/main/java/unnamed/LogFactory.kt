/*
 * Hands out WorkManager's logger (WorkLogger) under the name LogFactory.
 */
package unnamed

object LogFactory {
    @JvmStatic fun get(): WorkLogger = WorkLogger.get()
}
