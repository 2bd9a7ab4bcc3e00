package unnamed

import android.content.Context
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoundationCoreTest {
    /** The started app's scope for its background tasks: a failed task leaves the others running. */
    @Test
    fun applicationScopeOutlivesAFailedTask() = runBlocking {
        val scope = (RuntimeEnvironment.getApplication() as ai.brironex.BrironexApp).applicationScope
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
}
