/*
 * Walks a list of status actions, telling the dispatcher to update or clear the target at each
 * action's index.
 */
package unnamed

// Applies each action in turn, passing the action's position in the array.
suspend fun statusDispatchLoop(
    items: Array<StatusAction>,
    stateHolder: StatusDispatcher,
    last: StatusTarget,
) {
    var count = 0
    for (action in items) {
        val next = count + 1
        // Every action uses up one position, so [0, 1, 2] updates at 1 and clears at 2.
        when (action.ordinal) {
            0 -> {
                count = next
            }
            1 -> {
                StatusDispatcher.updateAt(stateHolder, last, count)
                count = next
            }
            2 -> {
                StatusDispatcher.clearAt(stateHolder, last, count)
                count = next
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
