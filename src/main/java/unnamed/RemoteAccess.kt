/*
 * The app's access to the paired desktop, made once per process on first use (BrironexApp.
 * remoteAccess). Only its construction is reached from the parts in the build; the desktop
 * connection members come with the desktop part.
 */
package unnamed

import android.app.Application

class RemoteAccess(val app: Application)
