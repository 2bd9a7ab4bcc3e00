/*
 * The main screen's back key: it closes the page on screen through MainActivity.closeEditor (which
 * pops a page off the current destination, returns to the knowledge root, or at that root hands
 * the key on); a page that handles the key itself (BackPressHandler: the Coremio embed) is handed
 * it. With no page fragment on screen the key goes on to the system.
 */
package unnamed

import ai.brironex.MainActivity
import androidx.activity.OnBackPressedCallback

class MainBackCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val navigation = activity.navigation
        val tag = navigation.currentTag() ?: "root:${navigation.currentDestination.name.lowercase()}"
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            if (fragment is BackPressHandler) fragment.onBackPressed() else activity.closeEditor(fragment)
            return
        }
        isEnabled = false
        try {
            activity.onBackPressedDispatcher.onBackPressed()
        } finally {
            isEnabled = true
        }
    }
}
