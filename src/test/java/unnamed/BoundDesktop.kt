package unnamed

import ai.brironex.BrironexApp
import android.os.Looper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.DesktopHub

/*
 * Steps shared by the job tests: signing an account in, binding the phone to a desktop for the
 * relay-side ones (RemoteAccessJobsTest, WordPreviewRulesTest, MeetingHighlightsJobTest), and
 * showing the main screen's note list.
 */

/** Signs account [id] in: its record in the legacy store, then the current account. */
internal fun signIn(id: String, scope: AccountScope = AccountScope.GLOBAL) {
    SecureStorage.getLegacyStore().saveAccount(AccountRecord(id, "token-$id", "refresh-$id", """{"auid":$id}""", region = scope), true)
    SecureStorage.getConfig().setLocalAccount(id, scope) {}
}

/** Signs account 42 in, lets [addDesktops] give the hub stand-in its desktops, and binds pc-a through the app's ChatHub. */
internal fun bindThePhoneToDesktopA(app: BrironexApp, hub: DesktopHub, addDesktops: () -> Unit) {
    SecureStorage.getMmkv().encode("app_id", "app-1")
    SecureStorage.getMmkv().encode("app_key", "key-1")
    signIn("42")
    hub.reset()
    ChatHub.registry.clear()
    addDesktops()
    val bound = CompletableFuture<Any?>()
    ChatHub.Companion.getInstance(app).selectDesktop(JSONObject().put("desktop_device_id", "pc-a")) { bound.complete(it) }
    bound.get(20, TimeUnit.SECONDS)
}

/** Lets the main looper run until [condition] holds, 20 s at most. */
internal fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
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
