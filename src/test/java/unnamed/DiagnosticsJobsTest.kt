package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import android.content.DialogInterface
import android.widget.EditText
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import ai.brironex.databinding.DialogFeedbackBinding
import android.app.Dialog
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import android.view.View
import com.google.android.material.button.MaterialButton
import java.io.ByteArrayInputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AppApiServer
import timber.log.Timber

/** From the header menu: feedback with the recent logs goes to the API stand-in; the rules of the upload, the log zip and the dialog (the logs' export from the menu: HeaderJobsTest). */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AppApiServer.shared()
    private val logs = File(app.filesDir, "diagnostics/logs")

    @Before
    fun bindThePhone() {
        // DiagnosticsApi's host is an API host: the API setting (set by shared()) points it at the stand-in.
        server.refuseErrorLogs = 0
        signIn("42")
    }

    @After
    fun noArchiveIsLeft() = assertTrue(File(app.cacheDir, "diagnostics").listFiles().orEmpty().isEmpty())

    private fun day(daysBack: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysBack) }.time)

    private fun entries(zip: ByteArray): Map<String, String> {
        val found = LinkedHashMap<String, String>()
        ZipInputStream(ByteArrayInputStream(zip)).use { zin ->
            while (true) {
                val entry = zin.nextEntry ?: break
                found[entry.name] = zin.readBytes().toString(Charsets.UTF_8)
            }
        }
        return found
    }

    @Test
    fun feedbackFromTheHeaderMenuIsSentWithTheRecentLogsOfTheBoundPhone() {
        Timber.w("Note sync stalled id=%s", "n7")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseInTheHeaderMenu(activity, "feedback")
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        // The input box spans the dialog's content.
        val box = dialog.findViewById<View>(R.id.layout_description)!!
        assertEquals((box.parent as View).width, box.width)
        dialog.findViewById<EditText>(R.id.et_description)!!.setText("  The list stays empty after sync  ")
        val before = server.errorLogs.size
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(30) { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        val notice = shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.toast_message)!!
        assertEquals(app.getString(R.string.feedback_sent), notice.text.toString())
        assertEquals(before + 1, server.errorLogs.size)
        val sent = server.errorLogs.last()
        assertEquals("42", sent.auid)
        val zip = entries(sent.file)
        assertEquals(listOf("description.md", "diagnostic.json", "logs/brironex-${day(0)}.log"), zip.keys.toList())
        assertTrue(zip["description.md"]!!.contains("- AUID: 42\n"))
        assertTrue(zip["description.md"]!!.endsWith("## Description\n\nThe list stays empty after sync\n"))
        assertTrue(zip["diagnostic.json"]!!.contains("\"logs\":[\"brironex-${day(0)}.log\"]"))
        assertTrue(zip["logs/brironex-${day(0)}.log"]!!.contains("Note sync stalled id=n7"))
    }

    @Test
    fun blankTextAndAnUnboundPhoneSendNothingAndARefusalIsAFailure(): Unit = runBlocking {
        val before = server.errorLogs.size
        val blank = DiagnosticsUploader(app).submit(" \n ")
        assertEquals(app.getString(R.string.diagnostics_feedback_required), blank.exceptionOrNull()!!.message)
        server.refuseErrorLogs = 503
        assertTrue(DiagnosticsUploader(app).submit("crash on open").exceptionOrNull() is retrofit2.HttpException)
        server.refuseErrorLogs = 0
        SecureStorage.getConfig().setLocalAccount(null, AccountScope.GLOBAL) {}
        assertTrue(DiagnosticsUploader(app).submit("crash on open").exceptionOrNull() is IllegalStateException)
        assertEquals(before, server.errorLogs.size)
    }

    @Test
    fun onlyNonEmptyLogsOfTheLastThreeDaysGoInAndOlderOnesArePruned() {
        logs.mkdirs()
        for (back in 0..3) File(logs, "brironex-${day(back)}.log").writeText("line $back\n")
        File(logs, "brironex-${day(1)}.log").writeText("")
        File(logs, "brironex-notadate.log").writeText("kept")
        val result = FeedbackExporter.createFeedbackZip(app, "a\"b", "x".repeat(3))
        val zip = entries(result.file.readBytes())
        result.file.delete()
        assertEquals(2, result.logFileCount)
        assertEquals(listOf("logs/brironex-${day(0)}.log", "logs/brironex-${day(2)}.log"), zip.keys.filter { it.startsWith("logs/") })
        assertTrue(zip["diagnostic.json"]!!.contains("\"auid\":\"a\\\"b\""))
        assertFalse(File(logs, "brironex-${day(3)}.log").exists())
        assertTrue(File(logs, "brironex-notadate.log").exists())
    }

    @Test
    fun theDialogSendsOnlyNonBlankTextAndAnEditClearsTheError() {
        val context = ContextThemeWrapper(app, R.style.Theme_Brironex)
        val binding = DialogFeedbackBinding.inflate(LayoutInflater.from(context))
        val submit = MaterialButton(context).apply { isEnabled = false }
        binding.etDescription.addTextChangedListener(FeedbackTextWatcher(binding, submit))
        val controller = FeedbackController(Dialog(context), binding)
        binding.etDescription.setText("   ")
        assertFalse(submit.isEnabled)
        binding.etDescription.setText("Crash on open")
        assertTrue(submit.isEnabled)
        controller.setSubmitting(true)
        assertFalse(binding.etDescription.isEnabled)
        controller.setSubmitting(false)
        controller.showError("Could not send")
        assertEquals(View.VISIBLE, binding.tvError.visibility)
        binding.etDescription.append(".")
        assertEquals(View.GONE, binding.tvError.visibility)
    }
}
