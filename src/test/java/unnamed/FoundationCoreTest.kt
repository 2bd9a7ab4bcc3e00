package unnamed

import android.content.Context
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoundationCoreTest {
    /** The application scope is built as BrironexApp builds it: a failed task leaves the others running. */
    @Test
    fun applicationScopeOutlivesAFailedTask() = runBlocking {
        val scope = RuntimeSupport.createScope(ContextSupport.combine(JobFactory.newJob(), BackgroundDispatcher.INSTANCE))
        val handled = CompletableDeferred<Throwable>()
        val failing = CoroutineLauncher.launch(scope, kotlinx.coroutines.CoroutineExceptionHandler { _, e -> handled.complete(e) }, null, {
            throw IllegalStateException("task failed")
        }, 3)
        failing.join()
        assertTrue(withTimeout(5000) { handled.await() } is IllegalStateException)
        val later = CoroutineLauncher.launch(scope, null, null, { "still running" }, 3)
        later.join()
        assertTrue(later.isCompleted && !later.isCancelled)
    }

    /** A state machine that passes its own continuation gets the result, or COROUTINE_SUSPENDED and then a resume. */
    @Test
    fun withContextGivesResultOrResumesTheCaller() {
        val resumed = CompletableDeferred<Result<Any?>>()
        val caller = object : Continuation<Any?> {
            override val context: CoroutineContext = EmptyCoroutineContext
            override fun resumeWith(result: Result<Any?>) {
                resumed.complete(result)
            }
        }
        assertEquals(42, CoroutineLauncher.withContext(EmptyCoroutineContext, { 42 }, caller))
        val outcome = CoroutineLauncher.withContext(Dispatchers.IO, { delay(10); "done" }, caller)
        assertSame(COROUTINE_SUSPENDED, outcome)
        assertEquals("done", runBlocking { withTimeout(5000) { resumed.await() } }.getOrThrow())
    }

    /** Texts shown outside an activity follow the language chosen in the settings; "system" follows the device. */
    @Test
    fun localizedContextFollowsTheChosenLanguage() {
        val context: Context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences("app_language", 0)
        preferences.edit().putString("language", "zh-CN").commit()
        assertEquals(Locale.forLanguageTag("zh-CN"), AndroidUtils.createLocalizedContext(context).resources.configuration.locales[0])
        preferences.edit().putString("language", "system").commit()
        assertEquals(Locale.getDefault().toLanguageTag(), AndroidUtils.currentLanguage(context))
    }

    /** A relay step that overruns its limit fails with the caller's code, which the relay reports. */
    @Test
    fun overrunningStepFailsWithItsCode() = runBlocking {
        val failure = runCatching { ListUtils.withTimeout(20L, "timeout") { delay(5000) } }.exceptionOrNull()
        assertEquals("timeout", (failure as ServiceException).code)
        assertEquals("ok", ListUtils.withTimeout(5000L, "timeout") { "ok" })
    }
}
