package ai.brironex

import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.lang.reflect.Method
import kotlinx.coroutines.job
import org.chromium.support_lib_glue.SupportLibReflectionUtil
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector
import stubs.server.AppApiServer
import unnamed.ImportSession
import unnamed.InstanceCache
import unnamed.ToastUtils
import unnamed.waitFor

/**
 * The manifest's Application as Robolectric starts it: Robolectric picks Test<Application> from
 * the test class path. It adds only the system's provider step (see SystemStart) before
 * BrironexApp.onCreate, in the order a device runs them; the app's API setting points at its
 * stand-in (AppApiServer) from the start, as the pom points the hub's at SyncServer, since the
 * API clients keep the origin they are first made with. The WebView is a device's, with the
 * support library's glue (SupportLibReflectionUtil), which Robolectric's lacks.
 * After each test it closes the test's notice and screens, as leaving the app does: Robolectric
 * keeps the process (singletons, the main looper) for the next test, where a screen left open would
 * still watch the sign-in and a notice would be dismissed on a looper that was reset. The
 * process's background work (the app's tasks, each workspace's note sync) is cancelled too, and
 * waited for (10 s at most), so that no coroutine of this test runs or logs into the next one.
 */
class TestBrironexApp : BrironexApp(), TestLifecycleApplication {
    override fun onCreate() {
        AppApiServer.shared()
        SupportLibReflectionUtil.install()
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
        val sessions = synchronized(InstanceCache::class.java) { InstanceCache.instances.values.toList() }
        val work = (sessions.map { (it as ImportSession).scope } + applicationScope).map { it.coroutineContext.job }
        work.forEach { it.cancel() }
        waitFor(10) { work.all { it.isCompleted } }
    }
}
