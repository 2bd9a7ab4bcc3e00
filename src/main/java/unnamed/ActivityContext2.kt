/*
 * The application context of one workspace, as InstanceCache hands it to the workspace's session:
 * it carries the workspace's SyncSettings, so work started with it knows its workspace.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper

class ActivityContext2(base: Context, @JvmField val settings: SyncSettings) : ContextWrapper(base)
