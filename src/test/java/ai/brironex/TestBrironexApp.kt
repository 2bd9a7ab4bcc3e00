package ai.brironex

/**
 * The manifest's Application as Robolectric starts it: Robolectric picks Test<Application> from
 * the test class path. It adds only the system's provider step (see SystemStart) before
 * BrironexApp.onCreate, in the order a device runs them.
 */
class TestBrironexApp : BrironexApp() {
    override fun onCreate() {
        SystemStart.installProviders(this)
        super.onCreate()
    }
}
