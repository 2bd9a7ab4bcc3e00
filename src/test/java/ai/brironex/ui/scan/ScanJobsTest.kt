package ai.brironex.ui.scan

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.editor.NoteEditorActivity
import android.Manifest
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.DesktopHub
import unnamed.AccountJobsTest
import unnamed.AccountRecord
import unnamed.AccountScope
import unnamed.ActiveChecks
import unnamed.AuthQrCodeJob
import unnamed.AuthQrPayload
import unnamed.AuthRepository
import unnamed.BindQrCodeJob
import unnamed.BindQrPayload
import unnamed.InstanceCache
import unnamed.MessageDialog
import unnamed.QrPayloadParser
import unnamed.RawQrPayload
import unnamed.RecordingController
import unnamed.RecordingPageFragment
import unnamed.RefreshResult
import unnamed.SecureStorage
import unnamed.TokenManager
import unnamed.bridgeReply
import unnamed.chooseInTheHeaderMenu
import unnamed.header
import unnamed.hubWithDesktopABound
import unnamed.noteRow
import unnamed.runOnScope
import unnamed.theChatTabReachesTheBoundDesktop
import unnamed.waitFor
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job

/**
 * The scanner's jobs from the intents that open it, against the app API stand-in on 127.0.0.1. The tests
 * that decode a gallery image run with native graphics, in a sandbox of their own; the others share the
 * default one with the hub stand-in (SyncServer), which a second sandbox could not open on its port.
 */
@RunWith(RobolectricTestRunner::class)
class ScanJobsTest {
    private val server get() = AccountJobsTest.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server.accessLifetimeSeconds = 30L * 24 * 3600
        RecordingController.isSessionRunning = false
    }

    private fun open(intent: Intent = Intent()): ScanQRCodeActivity =
        Robolectric.buildActivity(ScanQRCodeActivity::class.java, intent.setClass(app, ScanQRCodeActivity::class.java)).setup().get()

    /** Runs the main looper until the scanner finishes or its jobs (network calls included) are done. */
    private fun settle(activity: ScanQRCodeActivity) {
        shadowOf(Looper.getMainLooper()).idle()
        waitFor(30) { activity.isFinishing || activity.lifecycleScope.coroutineContext.job.children.none { it.isActive } }
    }

    /**
     * A gallery image (PNG file) that shows a QR code of text. The sign-in tokens are random, and zxing's
     * reader finds no code in about one image of a hundred or two (seen in a run under load): then the code is drawn with another of its masks.
     */
    private fun qrImage(text: String): Uri {
        fun draw(mask: Int?): IntArray {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, listOfNotNull(mask?.let { EncodeHintType.QR_MASK_PATTERN to it }).toMap())
            return IntArray(400 * 400) { if (matrix[it % 400, it / 400]) -0x1000000 else -1 }
        }
        fun readable(pixels: IntArray) = runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(400, 400, pixels)))) }.isSuccess
        val pixels = (listOf(null) + (0..7)).asSequence().map { draw(it) }.first { readable(it) }
        val file = File(app.cacheDir, "qr-${text.hashCode()}.png")
        file.outputStream().use { Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Picks an image in the scanner's gallery picker. */
    private fun pick(activity: ScanQRCodeActivity, image: Uri) {
        activity.findViewById<View>(R.id.btn_select_qr_image)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        settle(activity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCodeScannedFromAGalleryImageBindsThePhone() {
        val activity = open()
        pick(activity, qrImage(server.issueScanToken(201)))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(ScanQRCodeActivity.EXTRA_LOGIN_SUCCESS, false))
        assertEquals("201", SecureStorage.resolveAccount()!!.accountId)
        assertTrue(AuthRepository.getInstance().hasCredentials())
        // The sign-in registered this phone for the account, whose user info and credentials the app now reads.
        assertTrue(201L in server.boundDevices)
        assertEquals("User 201", AuthRepository.getInstance().currentUserInfo()!!.displayName)
        assertEquals("201", TokenManager.loadCredentials()!!.auid)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageWithoutACodeOrWithARefusedCodeKeepsTheScannerOpenForTheNextCode() {
        val activity = open()
        pick(activity, qrImage("https://example.invalid/not-a-binding"))
        val blank = File(app.cacheDir, "blank.png")
        blank.outputStream().use { Bitmap.createBitmap(IntArray(100 * 100) { -1 }, 100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(activity, Uri.fromFile(blank))
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_loading)!!.visibility)
        // A token the sign-in refuses shows why; the next code is read and binds the phone.
        pick(activity, qrImage(server.issueScanToken(209).substringBeforeLast('.') + ".forged"))
        assertEquals("invalid scan token", notice())
        assertFalse(activity.isFinishing)
        pick(activity, qrImage(server.issueScanToken(209)))
        assertTrue(activity.isFinishing)
        assertEquals("209", SecureStorage.resolveAccount()!!.accountId)
    }

    /** A binding link that carries a scan code of [auid]. */
    private fun link(auid: Long) = "exampleapp://app/bind?scan_token=" + server.issueScanToken(auid).replace(".", "%2E")

    /** The last screen started again, and its intent as the system keeps it for the task (the screen takes extras off its own copy). */
    private var restarted: ActivityController<MainActivity>? = null
    private var taskIntent: Intent? = null

    /** The screen that [main] started again, as an account switch does. */
    private fun startedAgain(main: MainActivity): MainActivity {
        assertTrue(main.isFinishing)
        val restart = shadowOf(main).nextStartedActivity
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        taskIntent = Intent(restart)
        restarted = Robolectric.buildActivity(MainActivity::class.java, restart)
        return restarted!!.setup().get()
    }

    /** The welcome note of the first start (in the phone's own workspace), once it is written. */
    private fun welcomeNote(): String = runBlocking {
        withTimeout(10_000) { while (!MMKV.defaultMMKV().decodeBool("welcome_note_inserted", false)) delay(20) }
        (app as BrironexApp).database.noteDao().getAllNotes().single().noteId
    }

    /**
     * The scanner that [screen] opened ([scan]) covers it while a code of [auid] (its camera's, unless [scan]
     * carries one) binds the phone for the first time; the screen comes back and starts again in the bound
     * account: its Knowledge tab's bridge call is answered (not refused as "Account changed"), its list shows
     * the welcome note from before the binding and its Chat tab reaches the desktop bound on [hub].
     */
    private fun bindTheFirstTimeAndComeBack(screen: ActivityController<MainActivity>, scan: Intent, auid: Long, hub: DesktopHub) {
        val welcome = welcomeNote()
        screen.pause().stop()
        val scanner = open(scan)
        if (!scan.hasExtra(ScanQRCodeActivity.EXTRA_BINDING_PAYLOAD)) scanner.handleQrCodeScanned(server.issueScanToken(auid))
        settle(scanner)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("$auid", SecureStorage.resolveAccount()!!.accountId)
        screen.restart().resume()
        val bound = startedAgain(screen.get())
        waitFor { bound.supportFragmentManager.findFragmentByTag("root:knowledge") != null }
        val page = (bound.supportFragmentManager.findFragmentByTag("root:knowledge") as RecordingPageFragment).page
        assertEquals("", page.nativeBridge.call("getUserInfo", JSONObject().put("_dscbstub", "user").put("data", JSONObject()).toString()))
        assertTrue(bridgeReply(page.webView, "user").contains("User $auid"))
        noteRow(bound, welcome)
        theChatTabReachesTheBoundDesktop(bound, hub)
    }

    @Test
    fun aBindingLinkOpensTheScannerFromTheMainScreenAndARefusedLinkOpensNothing() {
        val hub = hubWithDesktopABound()
        val link = link(202)
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val scan = shadowOf(screen.get()).nextStartedActivity
        assertEquals(link, scan.getStringExtra(ScanQRCodeActivity.EXTRA_BINDING_PAYLOAD))
        bindTheFirstTimeAndComeBack(screen, scan, 202, hub)
        // A link the parser refuses opens no scanner.
        val refused = Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app/pair?scan_token=abc"))
        val other = Robolectric.buildActivity(MainActivity::class.java, refused).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(other).nextStartedActivity)
    }

    @Test
    fun aBindingLinkToTheRunningScreenStartsItAgainInTheBoundAccount() {
        val hub = hubWithDesktopABound()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link(210))))
        bindTheFirstTimeAndComeBack(screen, shadowOf(screen.get()).nextStartedActivity, 210, hub)
    }

    @Test
    fun addAccountInTheAccountListScansACodeAndTheScreenStartsAgainInTheBoundAccount() {
        val hub = hubWithDesktopABound()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        chooseInTheHeaderMenu(screen.get(), "accounts")
        val add = (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-1)
        assertTrue(add.isShown)
        add.performClick()
        bindTheFirstTimeAndComeBack(screen, shadowOf(screen.get()).nextStartedActivity, 211, hub)
    }

    /**
     * Account [auid] signed in by its code, its access token good for an hour (so refreshed each time the app comes
     * to the foreground); unless [importDone] is false, the phone's notes from before accounts went to it already
     * (its legacy import is done).
     */
    private fun signInForAnHour(auid: Long, importDone: Boolean = true): AccountRecord {
        server.accessLifetimeSeconds = 3600
        val payload = QrPayloadParser.parse(server.issueScanToken(auid)) as RawQrPayload
        val record = runBlocking { AuthRepository.getInstance().scanCodeLogin(payload.content) }.getOrThrow()
        SecureStorage.getConfig().setLocalAccount(record.accountId, record.region) {}
        val target = ActiveChecks.settingsFor("$auid", AccountScope.GLOBAL, null).workspaceKey
        if (importDone) SecureStorage.getLegacyStore().run { claimLegacyImport(target); markLegacyImportCompleted(target) }
        return record
    }

    /** The dialogs [screen] has shown (screens of earlier tests in this process watch the same sign-in). */
    private fun dialogs(screen: MainActivity) = ShadowDialog.getShownDialogs().filterIsInstance<MessageDialog>().filter { shown ->
        generateSequence(shown.context) { (it as? ContextWrapper)?.baseContext }.any { it === screen }
    }

    /** The last dialog [screen] shows. */
    private fun dialog(screen: MainActivity) = dialogs(screen).lastOrNull()

    @Test
    fun anExpiredAccountIsAskedAtStartToScanAgainAndOnlyItsOwnCodeIsTaken() {
        val hub = hubWithDesktopABound()
        signInForAnHour(203)
        server.expire(203)
        // The foreground's token check finds the sign-in expired and the screen asks to bind again.
        val started = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Found expired before the screen was resumed, the account is no longer selected: the screen starts again and asks there.
        waitFor { started.isFinishing || dialog(started)?.isShowing == true }
        val main = if (started.isFinishing) startedAgain(started) else started
        waitFor { dialog(main)?.isShowing == true }
        assertEquals(main.getString(R.string.reauthorize_title), dialog(main)!!.titleView.text.toString())
        dialog(main)!!.getButton(-1).performClick()
        val recover = shadowOf(main).nextStartedActivity
        assertTrue(recover.getBooleanExtra(ScanQRCodeActivity.EXTRA_RECOVER_ACCOUNT, false))
        val activity = open(recover)
        // A code of another account (the camera's) is refused and nothing is signed in.
        activity.handleQrCodeScanned(server.issueScanToken(204))
        settle(activity)
        assertFalse(activity.isFinishing)
        assertNull(SecureStorage.getLegacyStore().getWorkspaceAccount("204", AccountScope.GLOBAL))
        activity.handleQrCodeScanned(server.issueScanToken(203))
        settle(activity)
        assertEquals(notice(), Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertFalse(SecureStorage.resolveAccount()!!.requiresRebind)
        // Signed in again, the account is not asked again on the next screen, which reaches the hub again.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dialog(again))
        theChatTabReachesTheBoundDesktop(again, hub)
    }

    @Test
    fun notesFromBeforeAccountsAreOfferedOnceHoweverOftenTheScreenComesBackFromTheScanner() {
        // Notes written before accounts wait in the phone's own space; the account bound since expires.
        runBlocking { InstanceCache.get(app).noteRepository().createNote("before accounts", "text") }
        signInForAnHour(208, importDone = false)
        server.expire(208)
        fun shown(main: MainActivity) = dialogs(main).filter { it.isShowing }
        fun titles(main: MainActivity) = shown(main).map { it.titleView.text.toString() }
        // The first screen's foreground token check finds the sign-in expired; the screen opened next asks for it and offers the notes.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { TokenManager.tokenFlow.value?.accountId == "208" }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val recoverNotes = main.getString(R.string.recover_notes_title)
        val signInAgain = main.getString(R.string.reauthorize_title)
        waitFor { titles(main).sorted() == listOf(recoverNotes, signInAgain) }
        // "Sign in again" -> "Bind again" opens the scanner; the screen comes back when it is left (back) or has bound the account again.
        fun throughTheScanner(inScanner: (ScanQRCodeActivity) -> Unit) {
            val bindAgain = shown(main).single { it.titleView.text.toString() == signInAgain }.getButton(-1)
            assertTrue(bindAgain.isShown)
            bindAgain.performClick()
            screen.pause().stop()
            inScanner(open(shadowOf(main).nextStartedActivity))
            fun jobs() = main.lifecycleScope.coroutineContext.job.children.count { it.isActive }
            screen.restart()
            val running = jobs()
            // Each resume leaves one collector (of the note events) running; the legacy notes check it starts ends.
            screen.resume()
            waitFor { jobs() <= running + 1 }
        }
        // Back from the scanner: "Sign in again" asks again, next to the one "Recover notes?".
        throughTheScanner { }
        assertEquals(listOf(recoverNotes, signInAgain), titles(main).sorted())
        // Bound again, the screen starts again in the account, and the one it leaves still holds one "Recover notes?".
        throughTheScanner { scanner ->
            scanner.handleQrCodeScanned(server.issueScanToken(208))
            settle(scanner)
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        }
        assertTrue(main.isFinishing)
        assertEquals(listOf(recoverNotes), titles(main))
    }

    /** The text of the notice the scanner shows last. */
    private fun notice(): String? =
        shadowOf(app).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.toast_message)?.text?.toString()

    @Test
    fun codesTheScannerRefusesShowWhyAndSignInNobody() {
        fun scan(payload: String, extras: Intent = Intent()): ScanQRCodeActivity =
            open(extras.putExtra(ScanQRCodeActivity.EXTRA_BINDING_PAYLOAD, payload)).also { settle(it) }
        // Recovering a domestic (CN) account takes only a platform binding code.
        val cn = scan(server.issueScanToken(205), Intent().putExtra(ScanQRCodeActivity.EXTRA_RECOVER_PERSONAL_AUID, "205")
            .putExtra(ScanQRCodeActivity.EXTRA_RECOVER_PERSONAL_SOURCE, "CN"))
        assertTrue(cn.isFinishing)
        assertEquals(app.getString(R.string.scan_other_account), notice())
        // A token without an auid keeps the scanner open with a message.
        val noAuid = scan("eyJhbGciOiJub25lIn0.eyJzdWIiOjF9.x")
        assertFalse(noAuid.isFinishing)
        assertEquals(app.getString(R.string.scan_image_failed), notice())
        // A token the sign-in did not issue, or a sign-in while recording, shows the reason, and
        // the screen opened for it closes.
        val forged = scan(server.issueScanToken(206).substringBeforeLast('.') + ".forged")
        assertTrue(forged.isFinishing)
        assertEquals("invalid scan token", notice())
        RecordingController.isSessionRunning = true
        scan(server.issueScanToken(207))
        assertEquals("Finish recording before adding an account", notice())
        for (auid in listOf("205", "206", "207")) {
            assertNull(SecureStorage.getLegacyStore().getWorkspaceAccount(auid, AccountScope.GLOBAL))
        }
    }

    /**
     * The scanner's job for a platform binding code (BindQrCodeJob, as handleQrCodeScanned launches
     * it for a BindQrPayload; the parser's field names are hidden, so no scanned text gives one here)
     * against the platform binding stand-in: the code's account is kept with the desktop that showed
     * it, and the job then asks to switch to it (RecoveryDialogs' confirmation, cancelled here;
     * AccountDialogsJobTest runs the switch); a code of another account than the one being recovered keeps nothing.
     */
    @Test
    fun aPlatformBindingCodeKeepsItsAccountWithItsDesktopUnlessAnotherAccountIsRecovered() {
        val activity = open()
        val vault = SecureStorage.getConfig()
        fun bind(code: String, recovering: String?) = runOnScope(activity.lifecycleScope) {
            coroutineScope { BindQrCodeJob(null, {}, activity, {}, vault, vault.currentAccount, BindQrPayload(code), recovering, null).invoke(this) }
        }
        bind("cn-301", null)
        val confirm = ShadowDialog.getLatestDialog() as MessageDialog
        assertTrue(confirm.isShowing)
        confirm.getButton(-2).performClick()
        assertFalse(confirm.isShowing)
        val kept = SecureStorage.getLegacyStore().getWorkspaceAccount("cn-301", AccountScope.CN)!!
        assertEquals("desktop-cn-301", kept.binding!!.desktopDeviceId)
        assertEquals(System.getProperty("brironex.hub.url")!!.trimEnd('/'), kept.binding!!.platform.hubApiBaseUrl)
        bind("cn-302", "cn-301")
        assertEquals(app.getString(R.string.qr_code_desktop_id_mismatch), notice())
        assertNull(SecureStorage.getLegacyStore().getWorkspaceAccount("cn-302", AccountScope.CN))
        settle(activity)
    }

    /**
     * The scanner's job for an account sign-in code (AuthQrCodeJob, as handleQrCodeScanned launches it
     * for an AuthQrPayload) against the platform stand-in: the code's platform is looked up, and once
     * saved the phone signs in to the code's member account, keeps it and switches to it on confirmation.
     */
    @Test
    fun anAccountSignInCodeSavesItsPlatformSignsInAndSwitchesToItsAccount() {
        val activity = open()
        val vault = SecureStorage.getConfig()
        val code = AuthQrPayload("https://work.platform.example/mobile/platform-config", "code-9")
        runOnScope(activity.lifecycleScope) { coroutineScope { AuthQrCodeJob(false, {}, activity, {}, null, code, vault.currentAccount, null).invoke(this) } }
        val save = ShadowDialog.getLatestDialog() as MessageDialog
        assertEquals(app.getString(R.string.host_confirm_message, "work.platform.example", "work.platform.example"), save.bodyView.text.toString())
        save.getButton(-1).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== save }
        val account = SecureStorage.getLegacyStore().accounts.single { it.subjectId == "member-code-9" }
        // The platform serves its config again when the phone switches to the account.
        server.platformConfigs["/mobile/platform-config"] = account.config.toJson().toString()
        (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-1).performClick()
        waitFor { activity.isFinishing }
        assertEquals(account.id, vault.currentAccount.activeAccountId)
        // Recovering it: another member's code keeps nothing; its own code, once confirmed, signs it in again.
        fun recover(member: String): ScanQRCodeActivity {
            val scanner = open()
            runOnScope(scanner.lifecycleScope) { coroutineScope { AuthQrCodeJob(true, {}, scanner, {}, null, AuthQrPayload(code.configUrl, member), vault.currentAccount, null).invoke(this) } }
            val save = ShadowDialog.getLatestDialog() as MessageDialog
            val shown = shadowOf(app).latestPopupWindow // the last notice, which the wait below must not take for a new one
            save.getButton(-1).performClick()
            waitFor { ShadowDialog.getLatestDialog() !== save || shadowOf(app).latestPopupWindow !== shown }
            return scanner
        }
        recover("code-8")
        assertEquals(app.getString(R.string.scan_bind_failed), notice())
        assertTrue(SecureStorage.getLegacyStore().accounts.none { it.subjectId == "member-code-8" })
        val scanner = recover("code-9")
        (ShadowDialog.getLatestDialog() as MessageDialog).getButton(-1).performClick()
        waitFor { scanner.isFinishing }
        assertFalse(account.tokens.sessionId == SecureStorage.getLegacyStore().accounts.single { it.id == account.id }.tokens.sessionId)
        vault.setLocalAccount(null, AccountScope.GLOBAL) {}
    }

    @Test
    fun withTheCameraPermissionTheAnalyzerScansOnlyWhileTheScannerIsInFront() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup()
        val activity = controller.get()
        waitFor { activity.qrCodeAnalyzer != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_loading)!!.visibility)
        assertTrue(activity.qrCodeAnalyzer!!.isActive)
        controller.pause()
        assertFalse(activity.qrCodeAnalyzer!!.isActive)
        controller.resume()
        assertTrue(activity.qrCodeAnalyzer!!.isActive)
    }

    /**
     * The bind guide that [main] opened for a result: Bind now, a code of [auid] read by the camera, the success sheet's
     * button, which closes it and the guide; the screen gets the guide's result and starts again.
     */
    private fun bindThroughTheGuide(main: MainActivity, auid: Long): MainActivity {
        val bind = shadowOf(main).nextStartedActivityForResult
        val guide = Robolectric.buildActivity(BindValueActivity::class.java, bind.intent).setup().get()
        guide.findViewById<View>(R.id.btn_bind_now)!!.performClick()
        val scan = shadowOf(guide).nextStartedActivityForResult
        val scanner = open(scan.intent)
        scanner.handleQrCodeScanned(server.issueScanToken(auid))
        waitFor { scanner.isFinishing }
        shadowOf(guide).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("$auid", SecureStorage.resolveAccount()!!.accountId)
        // Found among the dialogs on screen: the start's own checks may show a dialog after it.
        fun start() = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<View>(R.id.btnStartCapturing) }
        waitFor { start() != null }
        start()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(guide.isFinishing)
        shadowOf(main).receiveResult(bind.intent, shadowOf(guide).resultCode, shadowOf(guide).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return startedAgain(main)
    }

    @Test
    fun bindNowInTheHeaderScansACodeAndTheScreenStartsAgainWithTheBoundAccount() {
        val hub = hubWithDesktopABound()
        val welcome = welcomeNote()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        header(main).btnBindNow.performClick()
        // The screen starts again, as after an account switch, in the bound account's workspace.
        val bound = bindThroughTheGuide(main, 208)
        assertEquals("User 208", header(bound).tvUsername.text.toString())
        assertEquals(View.GONE, header(bound).cardBindTip.visibility)
        // The phone's welcome note from before the binding is the bound account's, and its Chat tab reaches the bound desktop.
        noteRow(bound, welcome)
        theChatTabReachesTheBoundDesktop(bound, hub)
    }

    /** Each action that needs a bound phone, pressed while unbound, goes on once the guide bound it and the screen started again. */
    @Test
    fun captureRecordAndNotePressedWhileUnboundGoOnOnceTheGuideBoundThePhone() {
        fun press(view: View) = view.also { assertTrue(it.isShown) }.performClick()
        val actions: List<Pair<(ActivityController<MainActivity>) -> Unit, (MainActivity) -> Boolean>> = listOf(
            Pair({ screen -> press(screen.get().findViewById<View>(R.id.btn_capture)!!) },
                { main -> main.supportFragmentManager.findFragmentByTag("MoreActionBottomSheet") != null }),
            Pair({ screen -> press(screen.get().findViewById<View>(R.id.tab_record)!!) },
                { _ -> ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.recording_setup_save)?.isShown == true }),
            Pair({ screen -> press(screen.get().findViewById<View>(R.id.tab_workspace)!!) },
                { main -> main.supportFragmentManager.findFragmentByTag("root:workspace")?.view?.isShown == true }),
            // The launcher's New note shortcut, which its trampoline hands on to the screen.
            Pair({ screen -> screen.newIntent(Intent("ai.brironex.shortcut.NEW_NOTE")) },
                { main -> shadowOf(main).peekNextStartedActivity()?.getBooleanExtra(NoteEditorActivity.EXTRA_NEW_NOTE, false) == true }),
        )
        for ((action, opened) in actions) {
            SecureStorage.getConfig().setLocalAccount(null, AccountScope.GLOBAL) {}
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            action(screen)
            shadowOf(Looper.getMainLooper()).idle()
            val bound = bindThroughTheGuide(screen.get(), 212)
            waitFor { opened(bound) }
            assertTrue(opened(bound))
        }
    }

    /**
     * The request that waited for the binding goes on once: the screen started again from the task's intent later, from
     * the recents list after Back closed it or restored after the system ended the app in the background, opens no new note.
     */
    @Test
    fun aNoteThatWaitedForTheBindingIsNotOpenedAgainWhenTheScreenStartsAgainFromTheTask() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.newIntent(Intent("ai.brironex.shortcut.NEW_NOTE"))
        shadowOf(Looper.getMainLooper()).idle()
        val bound = bindThroughTheGuide(screen.get(), 213)
        fun opensANote(main: MainActivity) = generateSequence { shadowOf(main).nextStartedActivity }
            .any { it.getBooleanExtra(NoteEditorActivity.EXTRA_NEW_NOTE, false) }
        waitFor { shadowOf(bound).peekNextStartedActivity() != null }
        assertTrue(opensANote(bound))
        // Left in the background, the screen's state is saved before the system ends the app.
        val state = android.os.Bundle().also { restarted!!.pause().stop().saveInstanceState(it).destroy() }
        val fromRecents = Robolectric.buildActivity(MainActivity::class.java, Intent(taskIntent).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup().get()
        val restored = Robolectric.buildActivity(MainActivity::class.java, Intent(taskIntent)).setup(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false), listOf(fromRecents, restored).map(::opensANote))
    }

    @Test
    fun theGuideFromTheSyncLockCannotBeSkippedAndAnUnboundScanShowsNoSheet() {
        val fromSync = Robolectric.buildActivity(BindValueActivity::class.java, Intent(app, BindValueActivity::class.java)
            .putExtra(BindValueActivity.EXTRA_SOURCE, BindValueActivity.SOURCE_BLOCK_SYNC)).setup().get()
        assertEquals(View.GONE, fromSync.findViewById<View>(R.id.btn_skip)!!.visibility)
        val direct = Robolectric.buildActivity(BindValueActivity::class.java).setup().get()
        direct.findViewById<View>(R.id.btn_bind_now)!!.performClick()
        val scan = shadowOf(direct).nextStartedActivityForResult
        shadowOf(direct).receiveResult(scan.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(direct.isFinishing)
        direct.findViewById<View>(R.id.btn_skip)!!.performClick()
        assertTrue(direct.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(direct).resultCode)
    }

    /**
     * The sign-in is revoked while the app runs: the foreground's token check finds it expired once the screen is
     * resumed, the screen asks to sign in again and the account's own code binds it again. The screen, in the same
     * workspace, then reaches the bound desktop as a started one does (its status chip names it).
     */
    @Test
    fun anAccountFoundExpiredWhileTheScreenRunsIsBoundAgainAndTheScreenReachesItsDesktop() {
        val hub = hubWithDesktopABound()
        val record = signInForAnHour(230)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        // The start's check refreshed the token (and has ended).
        waitFor { SecureStorage.resolveAccount()!!.accessToken != record.accessToken && !TokenManager.tokenRepository.value.refreshing.get() }
        server.expire(230)
        // The app comes to the foreground again (ForegroundObserver's check); on a phone its network call ends after
        // the screen resumed, which this host's process lifecycle does not keep to, so the check runs on the resumed screen.
        assertEquals(RefreshResult.AuthExpired, runOnScope((app as BrironexApp).applicationScope) { TokenManager.checkForegroundRefresh() })
        waitFor { dialog(main)?.isShowing == true }
        assertEquals(main.getString(R.string.reauthorize_title), dialog(main)!!.titleView.text.toString())
        dialog(main)!!.getButton(-1).also { assertTrue(it.isShown) }.performClick()
        // The scanner covers the screen while the account's own code binds it again.
        screen.pause().stop()
        val scanner = open(shadowOf(main).nextStartedActivity)
        scanner.handleQrCodeScanned(server.issueScanToken(230))
        settle(scanner)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        screen.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
        assertFalse(dialog(main)!!.isShowing)
        theChatTabReachesTheBoundDesktop(main, hub)
    }
}
