package unnamed

import ai.brironex.ui.editor.NoteEditorActivity
import androidx.activity.OnBackPressedCallback

/** Back presses of a screen, by [kind]: 2 is the note editor, whose page decides what back does. */
class BackNavigationCallback(private val target: Any, private val kind: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        when (kind) {
            2 -> (target as NoteEditorActivity).page.handleBack()
        }
    }
}
