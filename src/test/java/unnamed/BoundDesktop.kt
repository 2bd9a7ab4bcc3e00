package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.DesktopHub

/*
 * Steps shared by the job tests: signing an account in, binding the phone to a desktop for the
 * relay-side ones (RemoteAccessJobsTest, WordPreviewRulesTest, MeetingHighlightsJobTest), and
 * showing the main screen's note list, a row of it and an option of the capture menu.
 */

/**
 * Signs account [id] in on the app's registration (the app_id and app_key that app/register gives
 * before a sign-in): its record in the legacy store, then the current account. Its access token
 * has 30 days left, as after a fresh sign-in, so the app's foreground check keeps it.
 */
internal fun signIn(id: String, scope: AccountScope = AccountScope.GLOBAL) {
    SecureStorage.getMmkv().encode("app_id", "app-1")
    SecureStorage.getMmkv().encode("app_key", "key-1")
    val claims = """{"auid":$id,"exp":${System.currentTimeMillis() / 1000 + 30 * 24 * 3600}}"""
    val token = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"
    SecureStorage.getLegacyStore().saveAccount(AccountRecord(id, token, "refresh-$id", """{"auid":$id}""", region = scope), true)
    SecureStorage.getConfig().setLocalAccount(id, scope) {}
}

/** Signs account 42 in, lets [addDesktops] give the hub stand-in its desktops (pc-a alone, online, unless told), and binds pc-a through the app's ChatHub. */
internal fun bindThePhoneToDesktopA(hub: DesktopHub, addDesktops: () -> Unit = { hub.addDesktop("pc-a", "Office PC", true) }) {
    signIn("42")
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

/** Lets the main looper run until [condition] holds ([seconds] at most; each turn moves the clock on by [step]), then what it posted. */
internal fun waitFor(seconds: Long = 20, step: Duration = Duration.ZERO, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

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

/** Opens the capture menu with the main screen's capture button and taps its option [label]. */
internal fun chooseInTheCaptureMenu(main: MainActivity, label: String) {
    main.findViewById<View>(R.id.btn_capture)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val sheet = main.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single()
    val rows = sheet.requireDialog().findViewById<LinearLayout>(R.id.action_rows)!!
    (0 until rows.childCount).map { rows.getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.action_label)!!.text == label }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
