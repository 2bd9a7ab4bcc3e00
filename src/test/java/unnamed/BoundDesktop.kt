package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.databinding.FragmentMainHeaderBinding
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.DesktopHub
import stubs.server.SyncServer

/*
 * Steps shared by the job tests: signing an account in, binding the phone to a desktop for the
 * relay-side ones (RemoteAccessJobsTest, WordPreviewRulesTest, MeetingHighlightsJobTest), the
 * network coming up, showing the main screen's note list, a row of it and an option of the
 * capture menu, and a recording started from the setup sheet and stopped from the bottom bar.
 */

/**
 * Signs account [id] in on the app's registration (the app_id and app_key that app/register gives
 * before a sign-in): its record in the legacy store, then the current account. Its access token
 * has 30 days left, as after a fresh sign-in, so the app's foreground check keeps it.
 */
internal fun signIn(id: String, scope: AccountScope = AccountScope.GLOBAL, binding: DeviceRef? = null) {
    SecureStorage.getMmkv().encode("app_id", "app-1")
    SecureStorage.getMmkv().encode("app_key", "key-1")
    val claims = """{"auid":$id,"exp":${System.currentTimeMillis() / 1000 + 30 * 24 * 3600}}"""
    val token = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"
    SecureStorage.getLegacyStore().saveAccount(AccountRecord(id, token, "refresh-$id", """{"auid":$id}""", region = scope, binding = binding), true)
    SecureStorage.getConfig().setLocalAccount(id, scope) {}
}

/** Signs account 42 in (unless told), lets [addDesktops] give the hub stand-in its desktops (pc-a alone, online, unless told), and binds pc-a through the app's ChatHub. */
internal fun bindThePhoneToDesktopA(hub: DesktopHub, signIn42: Boolean = true, addDesktops: () -> Unit = { hub.addDesktop("pc-a", "Office PC", true) }) {
    if (signIn42) signIn("42")
    hub.reset()
    ChatHub.registry.clear()
    addDesktops()
    val bound = CompletableFuture<Any?>()
    ChatHub.Companion.getInstance(RuntimeEnvironment.getApplication()).selectDesktop(JSONObject().put("desktop_device_id", "pc-a")) { bound.complete(it) }
    bound.get(20, TimeUnit.SECONDS)
}

/** Gives the default network internet, validated, or takes it away, and tells the registered callbacks, as the system does. */
internal fun setNetwork(online: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val network = connectivity.activeNetwork!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) {
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
    shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
}

/** An expiry [seconds] from now as a platform writes a session's (UTC, to the millisecond). */
internal fun expiresIn(seconds: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + seconds * 1000))

/** Lets the main looper run until [condition] holds ([seconds] at most; each turn moves the clock on by [step]), then what it posted. */
internal fun waitFor(seconds: Long = 20, step: Duration = Duration.ZERO, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The first script loaded into [webView] that [matches], taken as it is loaded (null after 20 seconds): the main
 * looper runs one task at a time, since the next task may load another script (a chat event) over it; [eachTask]
 * runs before each (the page's answers to the bridge's questions, on which the bridge may answer at once).
 */
internal fun loadedScript(webView: WebView, eachTask: () -> Unit = {}, matches: (String) -> Boolean): String? {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 20_000
    fun loaded() = shadowOf(webView).lastLoadedUrl?.takeIf(matches)
    var script = loaded()
    while (script == null && System.currentTimeMillis() < end) {
        eachTask()
        script = loaded()
        if (script != null) break
        if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        script = loaded()
    }
    looper.idle()
    return script
}

/** The script with which the bridge answered the page's callback [stub] (see loadedScript). */
internal fun bridgeReply(webView: WebView, stub: String, eachTask: () -> Unit = {}): String =
    loadedScript(webView, eachTask) { "window['$stub']" in it }!!

/** Runs [block] on [scope], letting the main looper run until it ends; returns its result or throws its failure. */
internal fun <T> runOnScope(scope: CoroutineScope, block: suspend () -> T): T {
    val result = CompletableFuture<T>()
    scope.launch { runCatching { block() }.fold({ result.complete(it) }, { result.completeExceptionally(it) }) }
    waitFor { result.isDone }
    return runCatching { result.get() }.getOrElse { throw (it.cause ?: it) }
}

/** The knowledge page's onNavigate to the upload queue, as the page calls it: the main screen shows its note list. */
internal fun showTheNoteList(activity: ai.brironex.MainActivity) {
    waitFor { activity.supportFragmentManager.findFragmentByTag("root:knowledge") != null }
    val page = (activity.supportFragmentManager.findFragmentByTag("root:knowledge") as RecordingPageFragment).page
    page.nativeBridge.call("onNavigate", JSONObject().put("data", JSONObject().put("to", "UPLOAD_QUEUE")).toString())
    waitFor { activity.findViewById<android.view.View>(ai.brironex.R.id.rv_notes)!!.isShown }
}

/** The main screen's list row of note [noteId], once the list shows it. */
internal fun noteRow(main: MainActivity, noteId: String): NoteCardViewHolder {
    showTheNoteList(main)
    val list = main.findViewById<RecyclerView>(R.id.rv_notes)!!
    fun row() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
        .filterIsInstance<NoteCardViewHolder>().firstOrNull { it.currentItem?.noteId == noteId }
    waitFor { row() != null }
    return row()!!
}

/** The microphone hears a steady signal, 10 ms of it about every 10 ms. */
internal fun feedMicrophone() {
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            val size = minOf(sizeInBytes, 320)
            for (i in 0 until size) audioData[offsetInBytes + i] = (i % 50).toByte()
            return size
        }
    })
}

/**
 * Presses Start on the recording setup sheet: the one [shown] has open, or else the one that the
 * main screen's Record tab opens (this host has no web messages: the sheet shows its native form).
 */
internal fun startFromTheSetupSheet(shown: MainActivity? = null): MainActivity {
    val activity = shown ?: Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idle()
        it.findViewById<android.view.View>(R.id.tab_record)!!.apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.recording_setup_save)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/**
 * The bottom bar's stop, which asks how to save the recording (this host has no web messages: the
 * finish sheet's list of its choices), and the tap on the choice at [position].
 */
internal fun stopAndSaveAs(main: MainActivity, position: Int) = chooseInTheFinishSheet(stop(main), position)

/** The bottom bar's stop; the finish sheet it opens. */
internal fun stop(main: MainActivity): RecordingFinish {
    main.findViewById<View>(R.id.btn_stop)!!.apply { assertTrue(isShown) }.performClick()
    waitFor { ShadowDialog.getLatestDialog() is RecordingFinish }
    return ShadowDialog.getLatestDialog() as RecordingFinish
}

/** The tap on the finish sheet's choice at [position]. */
internal fun chooseInTheFinishSheet(sheet: RecordingFinish, position: Int) {
    fun ViewGroup.list(): ListView? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { it as? ListView ?: (it as? ViewGroup)?.list() }
    (sheet.window!!.decorView as ViewGroup).list()!!.apply { assertTrue(isShown) }.performItemClick(null, position, position.toLong())
}

/** The main screen's header, once its fragment is laid out. */
internal fun header(main: MainActivity): FragmentMainHeaderBinding {
    waitFor { main.headerFragment?.binding != null }
    return main.headerFragment!!.binding!!
}

/** Opens the header's menu with a tap on [anchor] (the bound account's layout unless told) and taps its entry [id]. */
internal fun chooseInTheHeaderMenu(main: MainActivity, id: String, anchor: (FragmentMainHeaderBinding) -> View = { it.layoutBound }) {
    anchor(header(main)).performClick()
    waitFor { (shadowOf(main.application).latestListPopupWindow?.listView?.childCount ?: 0) > 0 }
    val menu = shadowOf(main.application).latestListPopupWindow.listView!!
    menu.getChildAt((0 until menu.adapter.count).single { (menu.adapter.getItem(it) as PopMenuItem).id == id }).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens the capture menu with the main screen's capture button and taps its option [label]. */
internal fun chooseInTheCaptureMenu(main: MainActivity, label: String) {
    main.findViewById<View>(R.id.btn_capture)!!.apply { assertTrue(isShown) }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val sheet = main.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single()
    val rows = sheet.requireDialog().findViewById<LinearLayout>(R.id.action_rows)!!
    (0 until rows.childCount).map { rows.getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.action_label)!!.text == label }.apply { assertTrue(isShown) }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The hub stand-in with pc-a ("Office PC") bound, and no hub in memory. */
internal fun hubWithDesktopABound(): DesktopHub {
    ChatHub.registry.clear()
    return SyncServer.shared().hub.apply { reset(); addDesktop("pc-a", "Office PC", true); boundDesktopId = "pc-a" }
}

/**
 * The screen [main] after a change of account, with pc-a ("Office PC") bound on the hub stand-in
 * [hub]: on the Chat tab chatHubConnect connects (as the page's chatHubGetStatus reads it) and a
 * message reaches the hub, and the desktop chip names pc-a, also in a new process (no hub in
 * memory), which starts with what the hub last said.
 */
internal fun theChatTabReachesTheBoundDesktop(main: MainActivity, hub: DesktopHub) {
    main.binding.btnHomeChat.apply { assertTrue(isShown) }.performClick()
    waitFor { main.supportFragmentManager.findFragmentByTag("root:chat") != null }
    val chat = (main.supportFragmentManager.findFragmentByTag("root:chat") as RecordingPageFragment).page
    chat.nativeBridge.call("chatHubConnect", JSONObject().put("_dscbstub", "connect").put("data", JSONObject()).toString())
    fun status() = JSONObject(JSONObject(chat.nativeBridge.call("chatHubGetStatus", """{"data":{}}""")).getString("data")).getJSONObject("data").getString("status")
    waitFor { status() == "connected" }
    assertEquals("connected", status())
    val sent = hub.messages.size
    chat.nativeBridge.call("chatHubSendMessage", JSONObject().put("_dscbstub", "send").put("data", JSONObject().put("content", "Hello")).toString())
    bridgeReply(chat.webView, "send")
    assertEquals("Hello", hub.messages.drop(sent).single().getString("content"))
    waitFor { main.binding.desktopStatus.text.toString() == "Office PC" }
    assertEquals("Office PC", main.binding.desktopStatus.text.toString())
    ChatHub.registry.clear()
    val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor { again.desktopStatusKnown }
    assertEquals("Office PC", again.binding.desktopStatus.text.toString())
}
