/*
 * Builds a tracking flow for a WorkManager spec, wraps and filters it, then suspends for one item.
 */
package unnamed

import androidx.work.impl.model.WorkSpec

val CONSTRAINT_TRACKING_TAG: String = WorkLogger.makeTag("ConstraintTrkngWrkr")

// Waits for a state from the filtered tracking flow of the spec and returns its value.
suspend fun constraintTracker(settings: QuirkSettings, spec: WorkSpec): Int {
    val states = settings.create(spec)
    val observed = ObservedFlow(states, WorkSpecBlock(spec, null, 2))
    val filtered = FilteredFlow(observed, 0)
    // The cast throws ClassCastException for any other item type.
    return (FlowUtils.awaitItem(filtered) as ConstraintResult).value
}
