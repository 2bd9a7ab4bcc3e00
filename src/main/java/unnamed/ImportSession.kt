/*
 * One workspace's session (made and kept by InstanceCache): its context (an ActivityContext2
 * carrying the workspace's settings) and a scope for its background work that one failed task
 * does not cancel.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ImportSession(@JvmField val activityContext: ActivityContext2) {
    val context: ActivityContext2 get() = activityContext

    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
