/*
 * Where the Coremio entry remembers what a desktop last said: under "known", the account, the
 * desktop and whether its Coremio chat was connected (written by RemoteConnectionProbe).
 */
package unnamed

import android.content.SharedPreferences

class CoremioEntryStore(val preferences: SharedPreferences)
