/*
 * Yields a job's children from its state: a single child handle yields once, and an incomplete
 * state's circular node list is walked from its head back round to it.
 */
package unnamed

class ListWalker(
    private val owner: JobSupport,
) {
    // Yields every child job attached to the owner.
    suspend fun SequenceScope<JobSupport>.walk() {
        val segment = owner.state
        when (segment) {
            is ChildHandleNode -> yield(segment.childJob)
            is Incomplete -> {
                // A null list means there are no children.
                val end = segment.list ?: return
                var node = end.next as LockFreeLinkedListNode
                while (node != end) {
                    if (node is ChildHandleNode) {
                        yield(node.childJob)
                    }
                    node = node.nextNode
                }
            }

            else -> return
        }
    }
}
