/*
 * The first commit's program checks here whether notes of an older storage are still available;
 * this program keeps no such notes apart, so there is nothing to check.
 */
package unnamed

import android.app.Activity

object LegacyNoteChecker {
    @Suppress("UNUSED_PARAMETER")
    suspend fun checkAvailability(activity: Activity) = Unit
}
