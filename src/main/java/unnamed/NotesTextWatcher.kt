/*
 * Watches the bottom bar's notes field: each edit goes to the open recording through the
 * fragment's validateNote (kind 0, the only kind the callers build).
 */
package unnamed

import ai.brironex.ui.main.BottomBarFragment
import android.text.Editable
import android.text.TextWatcher

class NotesTextWatcher(private val fragment: BottomBarFragment, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.validateNote()
    }
}
