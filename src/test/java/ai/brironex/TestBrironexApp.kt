package ai.brironex

import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.lang.reflect.Method
import kotlinx.coroutines.cancel
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector
import stubs.server.AppApiServer
import unnamed.ImportSession
import unnamed.InstanceCache
import unnamed.ToastUtils

/**
 * The manifest's Application as Robolectric starts it: Robolectric picks Test<Application> from
 * the test class path. It adds only the system's provider step (see SystemStart) before
 * BrironexApp.onCreate, in the order a device runs them; the app's API setting points at its
 * stand-in (AppApiServer) from the start, as the pom points the hub's at SyncServer, since the
 * API clients keep the origin they are first made with.
 * After each test it closes the test's notice and screens, as leaving the app does: Robolectric
 * keeps the process (singletons, the main looper) for the next test, where a screen left open would
 * still watch the sign-in and a notice would be dismissed on a looper that was reset. The
 * process's background work (the app's tasks, each workspace's note sync) ends with it too, so no
 * coroutine of this test runs into the next one's start.
 */
class TestBrironexApp : BrironexApp(), TestLifecycleApplication {
    override fun onCreate() {
        AppApiServer.shared()
        SystemStart.installProviders(this)
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        ToastUtils.currentToast?.dismiss()
        ToastUtils.currentToast = null
        val screens = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        screens.getActivitiesInStage(Stage.RESUMED).forEach { instrumentation.callActivityOnPause(it) }
        (screens.getActivitiesInStage(Stage.STARTED) + screens.getActivitiesInStage(Stage.PAUSED))
            .forEach { reflector(ActivityReflector::class.java, it).performStop(true, "stop()") }
        (screens.getActivitiesInStage(Stage.CREATED) + screens.getActivitiesInStage(Stage.STOPPED))
            .forEach { instrumentation.callActivityOnDestroy(it) }
        applicationScope.cancel()
        synchronized(InstanceCache::class.java) { InstanceCache.instances.values.toList() }.forEach { (it as ImportSession).scope.cancel() }
    }
}
