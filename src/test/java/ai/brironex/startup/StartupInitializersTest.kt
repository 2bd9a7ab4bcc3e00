package ai.brironex.startup

import com.facebook.drawee.backends.pipeline.Fresco
import com.sankuai.waimai.router.Router
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber
import unnamed.FileLogTree
import unnamed.SecureStorage

@RunWith(RobolectricTestRunner::class)
class StartupInitializersTest {

    @Test
    fun processStartRunsTheManifestInitializers() {
        val app = RuntimeEnvironment.getApplication()
        // TimberInitializer planted the file log: a line logged now lands in the day's log file, with its level.
        assertTrue(Timber.forest().any { it is FileLogTree })
        Timber.w("start check id=%s", "s1")
        val logs = File(app.filesDir, "diagnostics/logs").listFiles().orEmpty()
        assertTrue(logs.any { it.name.matches(Regex("brironex-\\d{4}-\\d{2}-\\d{2}\\.log")) && it.readText().contains(" W/-: start check id=s1\n") })
        // MMKVInitializer opened the secure store; RouterInitializer installed the root handler.
        assertNotNull(SecureStorage.mmkv)
        assertEquals("brironex", Router.getRootHandler().defaultScheme)
        assertTrue(Fresco.hasBeenInitialized())
    }
}
