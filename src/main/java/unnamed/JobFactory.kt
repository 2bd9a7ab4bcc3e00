/*
 * Makes the parent job of a long-lived scope. It is a supervisor, so one failed child does not
 * cancel the scope's other work.
 */
package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

object JobFactory {
    @JvmStatic
    fun newJob(): CompletableJob = SupervisorJob()
}
