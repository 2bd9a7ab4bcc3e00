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
        // TimberInitializer planted the file log: a line logged now lands in today's log file.
        assertTrue(Timber.forest().any { it is FileLogTree })
        Timber.i("start check")
        val logs = File(app.filesDir, "diagnostics/logs").listFiles().orEmpty()
        assertTrue(logs.any { it.name.startsWith("brironex-") && it.readText().contains("start check") })
        // MMKVInitializer opened the secure store; RouterInitializer installed the root handler.
        assertNotNull(SecureStorage.mmkv)
        assertEquals("brironex", Router.getRootHandler().defaultScheme)
        assertTrue(Fresco.hasBeenInitialized())
    }
}
