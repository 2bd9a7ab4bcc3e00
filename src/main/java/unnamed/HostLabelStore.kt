/*
 * The "origin|cookie name" labels of embedded pages on the shared cookie store, kept in the
 * "embedded-page-cleanup" preferences so that a later run can clear what an earlier one left
 * (WebViewRegistry.clearLegacyHostLabels).
 */
package unnamed

import android.content.SharedPreferences

class HostLabelStore(private val preferences: SharedPreferences) {
    val labels = Labels()

    inner class Labels {
        fun read(): Set<String> = preferences.getStringSet("labels", null)?.toSet() ?: emptySet()

        /** True once the set is on disk. */
        fun write(labels: Set<String>): Boolean = preferences.edit().putStringSet("labels", labels).commit()
    }
}
