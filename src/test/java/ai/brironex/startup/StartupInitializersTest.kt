package ai.brironex.startup

import com.facebook.drawee.backends.pipeline.Fresco
import com.sankuai.waimai.router.Router
import com.tencent.mmkv.MMKV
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
        val logs = File(app.filesDir, "logs").listFiles().orEmpty()
        assertTrue(logs.any { it.name.startsWith("brironex-") && it.readText().contains("start check") })
        // MMKVInitializer opened the secure store; RouterInitializer installed the root handler.
        assertNotNull(SecureStorage.mmkv)
        assertEquals("brironex", Router.getRootHandler().defaultScheme)
        assertTrue(Fresco.hasBeenInitialized())
    }

    @Test
    fun mmkvValuesSurviveAReopenOfTheStore() {
        val kv = MMKV.mmkvWithID("rules", MMKV.SINGLE_PROCESS_MODE, "0123456789abcdef")
        kv.encode("flag", true)
        kv.encode("name", "a")
        kv.removeValuesForKeys(arrayOf("name"))
        val file = File(RuntimeEnvironment.getApplication().filesDir, "mmkv/rules")
        assertTrue(!file.readText(Charsets.ISO_8859_1).contains("flag"))
        val reopened = MMKV::class.java.getDeclaredConstructor(File::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(file, "0123456789abcdef")
        assertTrue(reopened.decodeBool("flag", false))
        assertEquals(null, reopened.decodeString("name"))
    }
}
