/*
 * Adapts MainActivity.openNewNote into a no-argument callable returning Unit.
 */
package unnamed

import ai.brironex.MainActivity

class NewNoteMainActivityRef(private val receiver: MainActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.openNewNote()
    }
}
