package ai.brironex

import stubs.server.AppApiServer

/**
 * The manifest's Application as Robolectric starts it: Robolectric picks Test<Application> from
 * the test class path. It adds only the system's provider step (see SystemStart) before
 * BrironexApp.onCreate, in the order a device runs them; the app's API setting points at its
 * stand-in (AppApiServer) from the start, as the pom points the hub's at SyncServer, since the
 * API clients keep the origin they are first made with.
 */
class TestBrironexApp : BrironexApp() {
    override fun onCreate() {
        AppApiServer.shared()
        SystemStart.installProviders(this)
        super.onCreate()
    }
}
