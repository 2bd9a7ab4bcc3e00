/*
 * Stand-in for the enterprise (workspace) sign-in service's avatar, which no part of this program
 * serves: a workspace account knows only its name here, so there is no avatar to load and the
 * header keeps its own.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap

@Suppress("UNUSED_PARAMETER")
suspend fun loadEnterpriseAvatar(context: Context, auid: String): Bitmap? = null
