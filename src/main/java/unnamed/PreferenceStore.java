/*
 * Holds a caller-supplied SharedPreferences reference and adds no behavior of its own.
 */
package unnamed;

import android.content.SharedPreferences;

public final class PreferenceStore {
    public final SharedPreferences prefs;

    public PreferenceStore(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }
}
