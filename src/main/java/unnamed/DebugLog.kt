/*
 * The app's log (LogForest) under the name DebugLog.
 */
package unnamed

object DebugLog : LogForest()
