package unnamed

import androidx.work.impl.model.WorkSpec

@JvmField
val TAG: String = WorkLogger.makeTag("ConstraintTrkngWrkr")

/** Tracks the constraint states of [workSpec] and returns the reason of the first state that passes the filter. */
suspend fun ConstraintHelper.runConstraintCheck(workSpec: WorkSpec): Int {
    val states = FlowOperator(track(workSpec), 2, SpecCallback(workSpec, null, 1))
    // Suspends until a state passes the filter; the cast throws if that state is not a
    // ConstraintStopState.
    val first = FlowTerminals.first(FlowWrapper(states, 0)) as ConstraintStopState
    return first.reason
}
