package unnamed

import android.util.Log
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber
import java.io.File

/** The app's log names reach the planted trees and the day's log file; the level-named helpers log and go on, the others throw. */
@RunWith(RobolectricTestRunner::class)
class LogRulesTest {
    private val lines = ArrayList<String>()

    private val testThread = Thread.currentThread()

    // Only the test thread's lines: the started app's background work logs too.
    private val recorder = object : LogTree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (Thread.currentThread() === testThread) lines.add("$priority ${message.substringBefore('\n')}" + (t?.let { " [${it.javaClass.simpleName}]" } ?: ""))
        }
    }

    /**
     * The app's start (TestBrironexApp) plants the file log and its first-install task logs from
     * the background: wait for that task, then begin with no trees.
     */
    @Before
    fun startFromAClearLog() {
        runBlocking { withTimeout(10_000) { while (!MMKV.defaultMMKV().decodeBool("welcome_note_inserted", false)) delay(10) } }
        Timber.uprootAll()
        Logger4.trees.clear()
    }

    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun treesPlantedThroughTreeArrayGetEveryNamesLines() {
        Timber.plant(FileLogTree(RuntimeEnvironment.getApplication()))
        val trees = Logger4.trees
        trees.add(recorder)
        Logger4.treeArray = trees.toTypedArray()
        assertEquals(2, Timber.treeCount)
        AppLog.e(IllegalStateException(), "onDelete error")
        AppLogger.logger.info("NoteSync observed dirty note count=%d", 3)
        Logging.tree.w("Embedded pages: sdk=%d", 35)
        assertEquals(
            listOf("${Log.ERROR} onDelete error [IllegalStateException]", "${Log.INFO} NoteSync observed dirty note count=3", "${Log.WARN} Embedded pages: sdk=35"),
            lines,
        )
    }

    @Test
    fun theFileTreeKeepsEachLineInTheDaysLogFile() {
        val context = RuntimeEnvironment.getApplication()
        Timber.plant(FileLogTree(context))
        AppLog.w("Recording recovery export failed, sessionId=%s", "s1")
        val files = File(context.filesDir, "diagnostics/logs").listFiles()!!.toList()
        assertEquals(1, files.size)
        assertTrue(files[0].name.matches(Regex("brironex-\\d{4}-\\d{2}-\\d{2}\\.log")))
        assertTrue(files[0].readText().endsWith(" W/-: Recording recovery export failed, sessionId=s1\n"))
    }

    @Test
    fun levelHelpersLogAndReturnButFailuresThrow() {
        Timber.plant(recorder)
        Logger2.warn("SecureStorage not initialized. Call init() first.")
        Logger2.error("Failed to open PDF file")
        Logger2.report("Mobile account identity mismatch")
        assertEquals(listOf(Log.WARN, Log.ERROR, Log.ERROR), lines.map { it.substringBefore(' ').toInt() })
        assertEquals("Check failed.", assertThrows(IllegalStateException::class.java) { Logger2.checkFailed("Check failed.") }.message)
        assertThrows(IllegalArgumentException::class.java) { Logger2.requireFailed("durationMillis must be > 0.") }
        assertThrows(NoWhenBranchMatchedException::class.java) { Errors.unreachable() }
        assertEquals("no such file: /a", assertThrows(IllegalStateException::class.java) { Logger2.failWith("/a", "no such file: ") }.message)
        assertEquals(3, lines.size)
    }

    @Test
    fun aServiceExceptionCodeIsWhatCallersBranchOn() {
        val cause = ServiceException("alpn_mismatch")
        val wrapped = ServiceException(code = "remote_desktop_unavailable", cause = cause)
        assertEquals("remote_desktop_unavailable", Errors.codeOf(wrapped))
        assertSame(cause, wrapped.cause)
        assertEquals(null, Errors.codeOf(IllegalStateException("desktop_unbound")))
        // The Java callers' form with the defaults mask 6 leaves detail and cause out.
        val closed = ServiceException("closed", "ignored", cause, 6)
        assertEquals(listOf("closed", null, null), listOf(closed.message, closed.detail, closed.cause))
        val desktop: DesktopException = ServiceException("remote_access_disabled")
        assertEquals("remote_access_disabled", desktop.errorCode)
    }
}
