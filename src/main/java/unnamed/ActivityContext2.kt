/*
 * The application context of one workspace: the app's context together with the SyncSettings it
 * was made for (accountRequest), so that code holding only a Context can tell which workspace it
 * works for. The last constructor argument is unused.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper

class ActivityContext2(base: Context, @JvmField val accountRequest: SyncSettings, unused: Any?) : ContextWrapper(base)
