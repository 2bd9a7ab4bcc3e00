/*
 * The base of the app's screens: an AppCompatActivity, so screens get the app's AppCompat theme,
 * support fragments and activity-result launchers.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity

open class HostActivity : AppCompatActivity()
