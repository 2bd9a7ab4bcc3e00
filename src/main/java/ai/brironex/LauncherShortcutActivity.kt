/*
 * A trampoline activity with no window. Only on first creation, and only when LauncherShortcut
 * recognises the incoming action, it starts MainActivity in a new task carrying that action. It
 * always finishes itself, even for unknown actions.
 */
package ai.brironex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import unnamed.LauncherShortcut

/**
 * Forwards a recognised launcher shortcut action to [MainActivity], keeping the
 * action on the intent. Has no UI of its own.
 */
class LauncherShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated, so forwarding runs only on
        // first creation and a restore does not launch MainActivity again.
        if (savedInstanceState == null) {
            val action = intent.action
            if (LauncherShortcut.fromAction(action) != null) {
                val forward = Intent(this, MainActivity::class.java)
                    .setAction(intent.action)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(forward)
            }
        }
        finish()
    }
}
