package ai.brironex.ui.main

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.ui.editor.NoteEditorActivity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.RadioButton
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.SyncServer
import unnamed.NoteCardViewHolder
import unnamed.chooseInTheHeaderMenu
import unnamed.noteRow
import unnamed.showTheNoteList
import unnamed.ChatHub
import unnamed.DesktopPdfFragment
import unnamed.NoteEditorHost
import unnamed.RecordingPageFragment
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import unnamed.WorkspaceGraph
import unnamed.bindThePhoneToDesktopA
import unnamed.bridgeReply
import unnamed.loadedScript
import unnamed.setNetwork
import unnamed.signIn
import unnamed.waitFor

/**
 * The bottom tabs and the desktop chip of the launcher screen (MainActivity), bound to desktop
 * pc-a of the hub stand-in: each tab's page calls the bridge as the page sends it (its
 * JavaScript interface NativeBridge.call with the page's JSON envelope), and the answer comes
 * back to the page's callback: the Chat, Workspace and Knowledge tabs, the list's upload
 * follow-up (the list reached from the Knowledge page), the chip's
 * device panel, OPEN_WORKSPACE_SESSION, the Coremio tab and Settings from the
 * header menu.
 */
@RunWith(RobolectricTestRunner::class)
class TabBridgeJobsTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    @Before
    fun bindThePhoneToADesktop() {
        bindThePhoneToDesktopA(hub) {
            hub.addDesktop("pc-a", "Office PC", true).apply {
                library["doc-1"] = JSONObject().put("title", "Plan").put("text", "Q3")
                appVersion = "3.20.1"
            }
            hub.addDesktop("pc-b", "Home PC", true).appVersion = "3.27.0"
            hub.addDesktop("pc-c", "Lab PC", false)
        }
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tab(activity: MainActivity, button: View, route: String): RecordingPageFragment {
        assertTrue(button.isShown)
        button.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("root:$route") != null }
        return activity.supportFragmentManager.findFragmentByTag("root:$route") as RecordingPageFragment
    }

    /** What the bridge handed to the page's callback [stub]. */
    private fun answer(page: RecordingPageFragment, stub: String): JSONObject = answer(page.page, stub)

    private fun answer(page: NoteEditorHost, stub: String, eachTask: () -> Unit = {}): JSONObject {
        val script = bridgeReply(page.webView, stub, eachTask)
        return JSONObject(script.substringAfter("cb('").substringBefore("', true").replace("\\'", "'").replace("\\\\", "\\"))
    }

    private fun call(page: RecordingPageFragment, method: String, stub: String, data: JSONObject): JSONObject = call(page.page, method, stub, data)

    private fun call(page: NoteEditorHost, method: String, stub: String, data: JSONObject): JSONObject {
        assertEquals("", page.nativeBridge.call(method, JSONObject().put("_dscbstub", stub).put("data", data).toString()))
        return answer(page, stub)
    }

    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> viewsIn(view: View): List<T> = allViews(view).filterIsInstance<T>()

    /** A connection of the remote viewer's page to the tunnel at [url], kept open as a WebView keeps one, its request for the screen sent. */
    private fun pageConnection(url: URL) = java.net.Socket("127.0.0.1", url.port).apply {
        getOutputStream().write("GET ${url.file} HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".toByteArray())
    }

    /** The screen that [page] receives, whole (the connection stays open). */
    private fun screenOn(page: java.net.Socket): String {
        val reader = page.getInputStream().reader()
        val screen = CompletableFuture.supplyAsync { buildString { while ("</html>" !in this) append(reader.read().toChar()) } }
        waitFor { screen.isDone }
        return screen.get(1, java.util.concurrent.TimeUnit.SECONDS)
    }

    /** What reached the uncaught-exception handler of the main thread, or of any other, while [block] ran and just after. */
    private fun uncaughtDuring(block: () -> Unit): List<Throwable> {
        val uncaught = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val handlers = Thread.currentThread().uncaughtExceptionHandler to Thread.getDefaultUncaughtExceptionHandler()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            block()
            waitFor(seconds = 2) { uncaught.isNotEmpty() }
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = handlers.first
            Thread.setDefaultUncaughtExceptionHandler(handlers.second)
        }
        return uncaught.toList()
    }

    @Test
    fun theChatAndKnowledgeTabsReachTheBoundDesktop() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        val sent = call(chat, "chatHubSendMessage", "cb1", JSONObject().put("content", "Summarise it"))
        assertEquals(sent.getJSONObject("data").getString("message_id"), hub.messages.single().getString("message_id"))
        assertEquals("Summarise it", hub.messages.single().getString("content"))
        // The page opens the hub's socket (/v1/chat/ws): the hub's events, and the desktop's answer to the message, reach it there.
        fun event(type: String) = loadedScript(chat.page.webView) { it.substringAfter("\"method\":\"onChatHubEvent\"", "").contains(type) }
        assertEquals("", chat.page.nativeBridge.call("chatHubConnect", JSONObject().put("_dscbstub", "cb5").put("data", JSONObject()).toString()))
        event("devices.snapshot")
        hub.answer(hub.messages.single().getString("message_id"), "Q3 is on track")
        assertNotNull(event("response.stream.end"))
        // Its text is kept for the page (the hub's cache of the streamed answer).
        val kept = unnamed.ChatHub.Companion.getInstance(app).selectionCache.requests[hub.messages.single().getString("message_id")]!!
        assertTrue(kept.events.first().text.contains("Q3 is on track"))
        // The desktop chip follows the socket: the desktop going off line and back.
        fun chip() = activity.binding.desktopStatus.contentDescription.toString()
        assertEquals("Office PC \u00b7 " + app.getString(R.string.desktop_reason_peer_online), chip())
        hub.setOnline("pc-a", false)
        waitFor { chip().endsWith(app.getString(R.string.desktop_reason_peer_offline)) }
        assertEquals("Office PC \u00b7 " + app.getString(R.string.desktop_reason_peer_offline), chip())
        hub.setOnline("pc-a", true)
        waitFor { chip().endsWith(app.getString(R.string.desktop_reason_peer_online)) }
        fun status() = JSONObject(JSONObject(chat.page.nativeBridge.call("chatHubGetStatus", "{\"data\":{}}")).getString("data")).getJSONObject("data").getString("status")
        // The hub restarts (the socket dropped): the page's hub connects again at once and stays connected.
        val chatHub = ChatHub.Companion.getInstance(app)
        val dropped = chatHub.socket
        hub.dropChat()
        waitFor(step = Duration.ofMillis(50)) { chatHub.socket.let { it != null && it !== dropped } && status() == "connected" }
        val back = SystemClock.uptimeMillis()
        waitFor(step = Duration.ofSeconds(1)) { SystemClock.uptimeMillis() - back > 3_000 }
        assertEquals("connected", status())
        // Then it is down for 20 seconds, the desktop going off line meanwhile: the page's hub connects again once it is back and the chip follows.
        hub.down = true
        hub.dropChat()
        val down = SystemClock.uptimeMillis()
        waitFor(step = Duration.ofSeconds(1)) { SystemClock.uptimeMillis() - down > 20_000 }
        hub.desktops["pc-a"]!!.online = false
        hub.down = false
        waitFor(step = Duration.ofSeconds(1)) { status() == "connected" && chip().endsWith(app.getString(R.string.desktop_reason_peer_offline)) }
        assertEquals("connected", status())
        assertEquals("Office PC \u00b7 " + app.getString(R.string.desktop_reason_peer_offline), chip())
        hub.desktops["pc-a"]!!.online = true

        val knowledge = tab(activity, activity.binding.tabKnowledge, "knowledge")
        val item = JSONObject().put("desktop_id", "pc-a").put("item_id", "doc-1")
        assertEquals("Plan", call(knowledge, "readLibrary", "cb2", item).getJSONObject("data").getString("title"))
        // The desktop offline: the page hears 409 and keeps showing its copy.
        hub.desktops["pc-a"]!!.online = false
        assertEquals(409, call(knowledge, "readLibrary", "cb3", item).getInt("code"))
        assertEquals("Q3", call(knowledge, "getCachedLibrarySource", "cb4", item).getJSONObject("data").getString("text"))
        // The header's search goes to the Knowledge page's search.
        activity.headerFragment!!.binding!!.queueSearch.performClick()
        assertEquals("window.brironexKnowledgeSearch?.()", shadowOf(knowledge.page.webView).lastEvaluatedJavascript)
    }

    /** A tab's page whose WebView renderer died (the WebView reports it gone, as under low memory) is built again, and its bridge answers. */
    @Test
    fun aTabPageWhoseRendererDiedIsBuiltAgain() {
        val activity = launch()
        val knowledge = tab(activity, activity.binding.tabKnowledge, "knowledge")
        waitFor { knowledge.isResumed }
        val gone = knowledge.page.webView
        gone.webViewClient.onRenderProcessGone(gone, object : android.webkit.RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        waitFor { knowledge.page.webView !== gone }
        assertTrue(knowledge.page.webView.isShown)
        val item = JSONObject().put("desktop_id", "pc-a").put("item_id", "doc-1")
        assertEquals("Plan", call(knowledge, "readLibrary", "cb1", item).getJSONObject("data").getString("title"))
    }

    /** The Knowledge page's search finds an item read before, and no longer once the desktop says it has gone (404). */
    @Test
    fun anItemTheDesktopDeletedIsNoLongerFoundByTheKnowledgeSearch() {
        val activity = launch()
        val knowledge = tab(activity, activity.binding.tabKnowledge, "knowledge")
        val item = JSONObject().put("desktop_id", "pc-a").put("item_id", "doc-1")
        fun found(stub: String) = call(knowledge, "searchLibrary", stub, JSONObject().put("query", "Q3")).getJSONObject("data").getJSONArray("items").length()
        assertEquals("Plan", call(knowledge, "readLibrary", "cb1", item).getJSONObject("data").getString("title"))
        assertEquals(1, found("cb2"))
        hub.desktops["pc-a"]!!.library.remove("doc-1")
        assertEquals(404, call(knowledge, "readLibrary", "cb3", item).getInt("code"))
        assertEquals(0, found("cb4"))
        assertEquals(0, call(knowledge, "getCachedLibrarySource", "cb5", item).getJSONObject("data").length())
    }

    /** The hub closes the chat as a server going away does (a close frame): the Chat page's hub connects again, and the desktop's next answer reaches the page. */
    @Test
    fun theDesktopsAnswerReachesTheChatPageAfterTheHubClosedTheChat() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        fun event(type: String) = loadedScript(chat.page.webView) { it.substringAfter("\"method\":\"onChatHubEvent\"", "").contains(type) }
        chat.page.nativeBridge.call("chatHubConnect", JSONObject().put("_dscbstub", "cb1").put("data", JSONObject()).toString())
        event("devices.snapshot")
        val chatHub = ChatHub.Companion.getInstance(app)
        val closed = chatHub.socket
        hub.closeChat()
        waitFor(seconds = 5, step = Duration.ofMillis(50)) { chatHub.socket.let { it != null && it !== closed } && chatHub.status == "connected" }
        val sent = call(chat, "chatHubSendMessage", "cb2", JSONObject().put("content", "Summarise it")).getJSONObject("data")
        hub.answer(sent.getString("message_id"), "Q3 is on track")
        assertTrue(event("response.stream.end").orEmpty().contains(sent.getString("message_id")))
    }

    /** Each tab's page keeps the navigation shown, so that the user can go on to the others. */
    private fun theNavigationShowsOnEachTabPage(activity: MainActivity) {
        for ((button, route) in listOf(activity.binding.btnHomeChat to "chat", activity.binding.tabWorkspace to "workspace", activity.binding.tabKnowledge to "knowledge")) {
            val page = tab(activity, button, route)
            waitFor { page.isResumed }
            assertTrue(route, activity.binding.layoutBottomControls.isShown)
        }
    }

    @Test
    fun theNavigationShowsOnEachTabPageOfAPhone() = theNavigationShowsOnEachTabPage(launch())

    /** A landscape tablet keeps it beside the upload queue's side page as well. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
    fun theNavigationShowsOnEachTabPageAndTheQueuesSidePageOfALandscapeTablet() {
        val activity = launch()
        theNavigationShowsOnEachTabPage(activity)
        showTheNoteList(activity)
        fun rail() = activity.supportFragmentManager.findFragmentByTag("root:knowledge-upload-queue-rail")
        waitFor { rail()?.isResumed == true }
        assertTrue(rail()!!.isResumed && activity.binding.layoutBottomControls.isShown)
    }

    @Test
    fun theChatPagesHistoryListsTheSessionWithItsMessagesAnswerAndAttachment() {
        hub.desktops["pc-a"]!!.models += JSONObject().put("model_id", "desk-llm")
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        val models = call(chat, "chatHubGetActiveModels", "cb1", JSONObject()).getJSONObject("data").getJSONArray("models")
        assertEquals("desk-llm", models.getJSONObject(0).getString("model_id"))
        val upload = JSONObject().put("data", "data:text/plain;base64,UTMgcGxhbg==").put("name", "plan.txt").put("kind", "file")
        val attachment = call(chat, "chatHubUploadAttachment", "cb2", upload).getJSONObject("data").getString("attachment_id")
        val sent = call(chat, "chatHubSendMessage", "cb3", JSONObject().put("content", "Summarise it").put("attachments", JSONArray().put(attachment)))
            .getJSONObject("data")
        hub.answer(sent.getString("message_id"), "Q3 is on track")
        // The page's history: the session, then its messages with the desktop's streamed answer.
        val sessions = call(chat, "chatHubGetSessions", "cb4", JSONObject()).getJSONArray("data")
        assertEquals(sent.getString("session_id"), sessions.getJSONObject(0).getString("session_id"))
        val session = JSONObject().put("session_id", sent.getString("session_id"))
        val history = call(chat, "chatHubGetMessages", "cb5", session).getJSONArray("data")
        assertEquals(listOf("user" to "Summarise it", "assistant" to "Q3 is on track"),
            (0 until history.length()).map { history.getJSONObject(it).let { m -> m.getString("role") to m.getString("content") } })
        assertEquals(attachment, history.getJSONObject(0).getJSONArray("attachments").getString(0))
        // A citation in the answer: the page resolves its source on the bound desktop.
        val cited = JSONObject(session.toString()).put("message_id", history.getJSONObject(1).getString("message_id")).put("citation_id", "c1")
        hub.desktops["pc-a"]!!.citations[listOf("session_id", "message_id", "citation_id").joinToString("/") { cited.getString(it) }] = JSONObject().put("path", "C:/plan.txt")
        assertEquals("C:/plan.txt", call(chat, "chatHubResolveCitationSource", "cb15", cited).getJSONObject("data").getJSONObject("source").getString("path"))
        // Its attachment: the hub's download, which the page opens.
        val ids = JSONObject().put("attachment_id", attachment)
        assertEquals("plan.txt", call(chat, "chatHubGetAttachmentDownloadUrl", "cb6", ids).getJSONObject("data").getString("name"))
        assertEquals("completed", call(chat, "chatHubOpenAttachment", "cb7", ids).getJSONObject("data").getString("status"))
        assertEquals("Q3 plan", java.io.File(shadowOf(app).nextStartedActivity.getStringExtra("path")!!).readText())
        // The page renames the session (its title trimmed), deletes the answer, then the session: its lists show each change.
        val title = call(chat, "chatHubUpdateSession", "cb9", JSONObject(session.toString()).put("title", " Q3 review "))
        assertEquals("Q3 review", title.getJSONObject("data").getString("title"))
        assertEquals("Q3 review", call(chat, "chatHubGetSessions", "cb10", JSONObject()).getJSONArray("data").getJSONObject(0).getString("title"))
        val answerId = JSONObject().put("message_id", history.getJSONObject(1).getString("message_id"))
        assertEquals(200, call(chat, "chatHubDeleteMessage", "cb11", answerId).getInt("code"))
        val left = call(chat, "chatHubGetMessages", "cb12", session).getJSONArray("data")
        assertEquals(listOf("Summarise it"), (0 until left.length()).map { left.getJSONObject(it).getString("content") })
        assertEquals(200, call(chat, "chatHubDeleteSession", "cb13", session).getInt("code"))
        assertEquals(0, call(chat, "chatHubGetSessions", "cb14", JSONObject()).getJSONArray("data").length())
        // A session the hub does not know: the page hears the hub's error.
        assertEquals(404, call(chat, "chatHubGetSession", "cb8", JSONObject().put("session_id", "s-x")).getInt("code"))
    }

    /** The Chat page chooses Home PC, then Lab PC before the hub has answered: the hub, answering in order, is bound to Lab PC last, and so is the page's desktop. */
    @Test
    fun theDesktopTheChatPageChoseLastIsTheBoundOne() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        val replies = java.util.concurrent.Semaphore(0, true).also { hub.bindingReplies = it }
        fun choose(desktop: String, stub: String, held: Int) {
            chat.page.nativeBridge.call("chatHubSetDesktopBinding", JSONObject().put("_dscbstub", stub).put("data", JSONObject().put("desktop_device_id", desktop)).toString())
            waitFor { replies.queueLength == held }
        }
        choose("pc-b", "cb1", 1)
        choose("pc-c", "cb2", 2)
        replies.release()
        assertEquals(200, answer(chat, "cb1").getInt("code"))
        replies.release()
        assertEquals(200, answer(chat, "cb2").getInt("code"))
        assertEquals("pc-c", hub.boundDesktopId)
        assertEquals("pc-c", call(chat, "chatHubGetDesktopBinding", "cb3", JSONObject()).getJSONObject("data").getString("desktop_device_id"))
    }

    /** The chat page chooses a desktop while its hub connects: the page's last status says connected, with that desktop. */
    @Test
    fun aDesktopChosenWhileTheChatConnectsLeavesThePageConnected() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        val replies = java.util.concurrent.Semaphore(0, true).also { hub.bindingReplies = it }
        chat.page.nativeBridge.call("chatHubSetDesktopBinding", JSONObject().put("_dscbstub", "cb1").put("data", JSONObject().put("desktop_device_id", "pc-b")).toString())
        waitFor { replies.queueLength == 1 }
        // The page connects: its socket opens, and the choice is answered, before the screen's thread runs again.
        chat.page.nativeBridge.call("chatHubConnect", JSONObject().put("_dscbstub", "cb2").put("data", JSONObject()).toString())
        val looper = shadowOf(Looper.getMainLooper())
        while (ChatHub.Companion.getInstance(app).socket == null) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        Thread.sleep(500)
        replies.release()
        Thread.sleep(500)
        var status = ""
        while (!looper.isIdle) {
            looper.runOneTask()
            shadowOf(chat.page.webView).lastLoadedUrl?.takeIf { "onChatHubStatusChange" in it }?.let { status = it }
        }
        assertTrue(status, status.contains("connected") && status.contains("pc-b"))
    }

    /** The chat page opens an answer's artifact: the note editor shows it (the editor route, with the artifact the page named). */
    @Test
    fun anAnswersArtifactOpensInTheNoteEditor() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        val artifact = JSONObject().put("session_id", "s-1").put("message_id", "m-1").put("artifact_id", "a-1").put("title", "Plan")
        chat.page.nativeBridge.call("openChatArtifact", JSONObject().put("data", artifact).toString())
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val editor = shadowOf(app).nextStartedActivity
        assertEquals("editor", editor.getStringExtra(NoteEditorActivity.EXTRA_ENTRY_ROUTE))
        assertEquals(artifact.toString(), editor.getStringExtra(NoteEditorActivity.EXTRA_ARTIFACT))
    }

    @Test
    fun theWorkspaceTabReadsAndSendsTheBoundDesktopsFilesOverTheRelay() {
        val path = "C:/Users/me/Documents/report.txt"
        hub.desktops["pc-a"]!!.files[path] = "Q3 report".toByteArray()
        val activity = launch()
        val workspace = tab(activity, activity.binding.tabWorkspace, "workspace")
        fun version(desktop: String, stub: String) = call(workspace, "desktopRequest", stub, JSONObject().put("desktop_id", desktop)
            .put("body", JSONObject().put("method", "remoteWeb.fileVersion").put("params", JSONObject().put("path", path)))).getJSONObject("data")
        val read = version("pc-a", "cb1")
        assertEquals("completed", read.getString("status"))
        assertEquals(9, read.getJSONObject("body").getJSONObject("result").getInt("size"))
        // The other desktop is offline: the page hears why.
        val offline = version("pc-c", "cb2")
        assertEquals("failed" to "target_offline", offline.getString("status") to offline.getString("error_code"))
        // A file the page sends to the bound desktop, in chunks, reaches it (kept there as a file, not imported as notes).
        fun send(id: String, finish: JSONObject): JSONObject {
            val upload = JSONObject().put("upload_id", id)
            call(workspace, "beginDesktopUpload", "$id-1", JSONObject(upload.toString()).put("desktop_id", "pc-a").put("bound_desktop_id", "pc-a")
                .put("name", "minutes.txt").put("mime_type", "text/plain").put("size", 10))
            call(workspace, "appendDesktopUpload", "$id-2", JSONObject(upload.toString()).put("data", "UTMgbWludXRlcw==").put("offset", 0))
            return call(workspace, "finishDesktopUpload", "$id-3", finish.put("upload_id", id)).getJSONObject("data")
        }
        val sent = send("u1", JSONObject().put("import_as_note", false))
        assertEquals("Q3 minutes", String(hub.desktops["pc-a"]!!.files[sent.getString("path")]!!))
        assertEquals(0, sent.getJSONArray("notes").length())
        // Sent to be imported (the default), the desktop imports it over its IPC socket as a note it keeps.
        val imported = send("u2", JSONObject()).getJSONArray("notes").getJSONObject(0)
        val note = hub.desktops["pc-a"]!!.notes[imported.getString("noteId")]!!
        assertEquals("minutes" to "Q3 minutes", imported.getString("title") to note.getString("content"))
    }

    @Test
    fun aWordFileOnTheDesktopComesDownForTheWorkspacePagesOfficeReader() {
        val docx = "C:/Users/me/Documents/plan.docx"
        hub.desktops["pc-a"]!!.files[docx] = "the plan, version 1".toByteArray()
        val activity = launch()
        val workspace = tab(activity, activity.binding.tabWorkspace, "workspace")
        val page = shadowOf(workspace.page.webView)
        val store = java.io.File(app.filesDir, "office-originals")
        fun view(stub: String, current: String): JSONObject {
            val request = JSONObject().put("desktop_id", "pc-a").put("request_id", "r1").put("path", docx).put("source_desktop_id", "pc-a")
            assertEquals("", workspace.page.nativeBridge.call("viewOfficeOriginal", JSONObject().put("_dscbstub", stub).put("data", request).toString()))
            // After each slow step the reader asks the page which office file it still waits for; the page answers.
            val answered = HashSet<android.webkit.ValueCallback<String>>()
            return answer(workspace.page, stub) {
                page.lastEvaluatedJavascriptCallback?.takeIf { page.lastEvaluatedJavascript.contains("brironexOfficeOriginalRequest") && answered.add(it) }
                    ?.onReceiveValue(current)
            }
        }
        // The page has moved on to another file: the reader stops before fetching anything.
        assertEquals(400, view("cb1", "\"r0\"").getInt("code"))
        assertTrue(store.walk().none { it.name == "results" })
        // The page still waits for it: the original comes down into the reader's store, where its copy is
        // checked against the desktop's SHA-256 (RemoteDesktopUtils.computeFileDigest's hex format is a hidden
        // string, so the check fails and the page hears that the original is unavailable).
        assertEquals("office_original_unavailable", view("cb2", "\"r1\"").getString("message"))
        assertTrue(store.walk().any { it.name == "results" })
    }

    @Test
    fun theDesktopChipOpensTheDevicePanelToRebindOrViewTheDesktop() {
        val activity = launch()
        waitFor { activity.desktopStatusKnown }
        // The panel opens with what is known and fills in from the hub's device list.
        activity.binding.desktopStatus.performClick()
        fun panel() = ShadowDialog.getLatestDialog().window!!.decorView
        waitFor { viewsIn<RadioButton>(panel()).size == 3 }
        assertTrue(viewsIn<RadioButton>(panel()).single { it.isChecked }.text.contains("Office PC"))
        assertEquals("Office PC", activity.binding.desktopStatus.text.toString())
        // The remote button of a row opens the remote desktop viewer on that desktop.
        panel().findViewWithTag<ImageButton>("desktop-device-remote-pc-a").performClick()
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(NoteEditorActivity::class.java.name, viewer.component!!.className)
        assertEquals("remote-desktop", viewer.getStringExtra(NoteEditorActivity.EXTRA_ENTRY_ROUTE))
        assertEquals("pc-a", viewer.getStringExtra("desktop_device_id"))
        // That viewer shows and is closed before a page opens another.
        Robolectric.buildActivity(NoteEditorActivity::class.java, viewer).setup().pause().stop().destroy()
        // A tab's page lists the desktops as the hub gives them and opens the viewer on one itself.
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        val listed = call(chat, "listRemoteDesktopDevices", "cb1", JSONObject()).getJSONArray("data").getJSONObject(0)
        assertEquals(listOf("pc-a", "Office PC", true), listOf(listed.get("device_id"), listed.get("device_name"), listed.get("online")))
        assertEquals(200, call(chat, "openRemoteDesktop", "cb2", JSONObject().put("deviceId", "pc-a")).getInt("code"))
        val opened = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().page
        // The viewer's scripts (assets) go into its page, whose connect gets a session from the
        // relay; the app's tunnel on 127.0.0.1 serves the desktop's screen at the session's url.
        val session = call(opened, "connectRemoteDesktop", "cb3", JSONObject().put("deviceId", "pc-a")).getJSONObject("data")
        assertEquals("Office PC", session.getString("deviceName"))
        val screen = CompletableFuture.supplyAsync { URL(session.getString("url")).readText() }
        waitFor { screen.isDone }
        assertTrue(screen.get().contains("Screen of Office PC"))

        fun choose(name: String) {
            activity.binding.desktopStatus.performClick()
            // The rows take taps again once the panel's refresh is done.
            waitFor { viewsIn<RadioButton>(panel()).let { rows -> rows.size == 3 && rows.all { it.isEnabled } } }
            viewsIn<RadioButton>(panel()).single { it.text.contains(name) }.performClick()
        }
        choose("Home PC")
        waitFor { activity.binding.desktopStatus.text.toString() == "Home PC" }
        assertEquals("pc-b", hub.boundDesktopId)
        fun upgradeHint(): Int = activity.headerFragment!!.binding!!.desktopUpgrade.visibility
        assertEquals(View.GONE, upgradeHint())
        // Back on desktop 3.20, older than 3.27: the header asks for the desktop's update.
        choose("Office PC")
        waitFor { activity.binding.desktopStatus.text.toString() == "Office PC" }
        assertEquals(View.VISIBLE, upgradeHint())
        assertEquals("Update the desktop app on Office PC to use this.", activity.headerFragment!!.binding!!.desktopUpgrade.text.toString())
    }

    @Test
    fun aClosedViewerOpensAgainAndASecondDesktopAfterIt() {
        val activity = launch()
        fun viewerShows(deviceId: String, name: String, stub: String) {
            val viewer = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            val session = call(viewer.get().page, "connectRemoteDesktop", stub, JSONObject().put("deviceId", deviceId)).getJSONObject("data")
            // The page keeps its connection to the tunnel open while the viewer closes the session
            // with closeRemoteDesktop (its web messages arrive on the main thread): nothing reaches
            // an uncaught-exception handler.
            val page = pageConnection(URL(session.getString("url")))
            assertTrue(screenOn(page).contains("Screen of $name"))
            assertEquals(emptyList<Throwable>(), uncaughtDuring {
                call(viewer.get().page, "closeRemoteDesktop", "close-$stub", JSONObject().put("id", session.getString("id")))
            })
            page.close()
            viewer.pause().stop().destroy()
        }
        // A tab's page opens the viewer on one desktop, then on another, each closed in turn.
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        for ((deviceId, name) in listOf("pc-a" to "Office PC", "pc-b" to "Home PC")) {
            assertEquals(200, call(chat, "openRemoteDesktop", "open-$deviceId", JSONObject().put("deviceId", deviceId)).getInt("code"))
            viewerShows(deviceId, name, "cb-$deviceId")
        }
        // The chip's device panel opens the first one again.
        waitFor { activity.desktopStatusKnown }
        activity.binding.desktopStatus.performClick()
        fun remote() = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<ImageButton>("desktop-device-remote-pc-a")
        waitFor { remote()?.isShown == true }
        remote().performClick()
        viewerShows("pc-a", "Office PC", "cb-again")
    }

    /** A page that asks for the viewer again before the first one has shown gets no second viewer. */
    @Test
    fun aSecondViewerAskedForBeforeTheFirstShowsIsRefused() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        assertEquals(200, call(chat, "openRemoteDesktop", "open-a", JSONObject().put("deviceId", "pc-a")).getInt("code"))
        assertEquals("viewer_already_presented", call(chat, "openRemoteDesktop", "open-b", JSONObject().put("deviceId", "pc-b")).optString("message"))
        Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * The relay's connection breaks (its process gone) while a connection of the viewer's page is
     * held open, then the desktop goes off line: nothing reaches an uncaught-exception handler, the
     * viewer connects again after the break, and the page's next connection after the desktop went
     * off line ends.
     */
    @Test
    fun theViewerOpensAgainAfterTheRelayBreaksAndAPageConnectionToADesktopGoneOfflineEnds() {
        val activity = launch()
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        assertEquals(200, call(chat, "openRemoteDesktop", "open", JSONObject().put("deviceId", "pc-a")).getInt("code"))
        val viewer = Robolectric.buildActivity(NoteEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        fun connect(stub: String) = URL(call(viewer.get().page, "connectRemoteDesktop", stub, JSONObject().put("deviceId", "pc-a")).getJSONObject("data").getString("url"))
        val held = pageConnection(connect("cb1"))
        assertTrue(screenOn(held).contains("Screen of Office PC"))
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            SyncServer.shared().relay.breakConnections()
            val ended = CompletableFuture.supplyAsync { held.getInputStream().read() }
            waitFor { ended.isDone }
        })
        val url = connect("cb2")
        assertTrue(screenOn(pageConnection(url)).contains("Screen of Office PC"))

        hub.setOnline("pc-a", false)
        var ended = false
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            val page = pageConnection(url)
            val answer = CompletableFuture.supplyAsync { runCatching { page.getInputStream().read() }.getOrDefault(-1) }
            waitFor(seconds = 5) { answer.isDone }
            ended = answer.getNow(0) == -1
            page.close()
        })
        assertTrue(ended)
        viewer.pause().stop().destroy()
    }

    @Test
    fun aColdStartShowsTheBoundDesktopTheHubLastListedAndAPagesSwitchMovesTheChip() {
        hub.desktops["pc-a"]!!.coremioConnected = true
        // A first run: the chip's panel lists the desktops.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        first.get().binding.desktopStatus.performClick()
        waitFor { first.get().cachedDesktopDevices?.size == 3 }
        first.pause().stop().destroy()
        // A new process (no hub in memory): the chip names the bound desktop at once.
        ChatHub.registry.clear()
        val activity = launch()
        waitFor { activity.desktopStatusKnown }
        assertEquals("Office PC", activity.binding.desktopStatus.text.toString())
        waitFor { activity.binding.tabCoremio.visibility == View.VISIBLE }
        // A page binds another desktop: the chip follows.
        val chat = tab(activity, activity.binding.btnHomeChat, "chat")
        assertEquals(200, call(chat, "chatHubSetDesktopBinding", "cb1", JSONObject().put("desktop_device_id", "pc-b")).getInt("code"))
        waitFor { activity.binding.desktopStatus.text.toString() == "Home PC" }
        assertEquals("Home PC", activity.binding.desktopStatus.text.toString())
        // ... and so does the Coremio tab: pc-b reports no Coremio chat.
        waitFor { activity.binding.tabCoremio.visibility == View.GONE }
        assertEquals(View.GONE, activity.binding.tabCoremio.visibility)
    }

    @Test
    fun aWorkspaceSessionIntentOpensTheSessionInTheWorkspacePageOnlyForTheBoundDesktop() {
        fun intent(session: String, desktop: String) =
            Intent("ai.brironex.OPEN_WORKSPACE_SESSION").putExtra("session_id", session).putExtra("desktop_id", desktop)
        // A fresh start by the intent: the Workspace page, never opened before, keeps the session while it loads.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent("s7", "pc-a")).setup()
        val activity = controller.get()
        fun open(session: String, desktop: String) = controller.newIntent(intent(session, desktop))
        val workspace = activity.supportFragmentManager.findFragmentByTag("root:workspace") as RecordingPageFragment
        // Its load starts, as a device's WebView reports it after the page is made.
        workspace.page.webView.webViewClient.onPageStarted(workspace.page.webView, workspace.page.webView.url, null)
        assertEquals("s7", workspace.page.pendingScript.pending)
        // Another desktop's session is dropped; the bound one's waits while the page loads.
        open("s8", "pc-b")
        assertEquals("s7", workspace.page.pendingScript.pending)
        open("s9", "pc-a")
        assertEquals("s9", workspace.page.pendingScript.pending)
        // The page reports that it is ready, as it does once loaded.
        workspace.page.nativeBridge.call("onWebContentReady", JSONObject().put("data", JSONObject().put("route", "workspace")).toString())
        waitFor { workspace.page.pendingScript.pending == null }
        // The page ready, a session goes to it at once.
        open("s10", "")
        assertTrue(loadedScript(workspace.page.webView) { "s10" in it }.orEmpty().contains("onOpenWorkspaceSession"))
    }

    @Test
    fun theCoremioTabShowsOnlyWhileTheDesktopReportsItsChat() {
        val desktop = hub.desktops["pc-a"]!!
        desktop.coremioConnected = true
        val activity = launch()
        waitFor { activity.binding.tabCoremio.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.binding.tabCoremio.visibility)
        assertEquals("coremio", tab(activity, activity.binding.tabCoremio, "coremio").page.pageName)

        // Updated to a build too old for the remote calls, the desktop's push hides the tab again.
        desktop.tooOld = true
        SyncServer.shared().relay.push("pc-a", "renderer.coremioChatChanged", org.json.JSONArray().put(JSONObject().put("type", "connection")))
        waitFor { activity.binding.tabCoremio.visibility == View.GONE }
        assertEquals(View.GONE, activity.binding.tabCoremio.visibility)
    }

    /** The desktop chat embed that a page opens takes the back key itself: back through its own pages, then it closes. */
    @Test
    fun theBackKeyGoesBackInTheCoremioEmbedBeforeClosingIt() {
        val activity = launch()
        val knowledge = tab(activity, activity.binding.tabKnowledge, "knowledge")
        val url = "https://coremio.example/"
        knowledge.page.nativeBridge.call("onNavigate", JSONObject().put("data", JSONObject().put("to", "COREMIO").put("url", url)).toString())
        fun embed() = activity.supportFragmentManager.fragments.filterIsInstance<DesktopPdfFragment>().singleOrNull()
        waitFor { embed()?.isResumed == true }
        // The user follows a link in the embed.
        val web = viewsIn<WebView>(embed()!!.requireView()).single()
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory(url + "chat/2")
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(embed()?.isResumed == true)
        assertEquals(url, web.url)
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { embed() == null }
        assertEquals(null, embed())
    }

    @Test
    fun settingsFromTheHeaderMenuChooseTheWechatForwardingDesktop() {
        val activity = launch()
        chooseInTheHeaderMenu(activity, "settings") { it.ivLogo }
        fun settingsPage() = activity.supportFragmentManager.fragments.filterIsInstance<RecordingPageFragment>()
            .firstOrNull { it.isResumed && it.page.pageName == "settings" }
        waitFor { settingsPage() != null }
        val settings = settingsPage()!!
        settings.page.nativeBridge.call("onWebContentReady", JSONObject().put("data", JSONObject().put("route", "settings")).toString())
        hub.wechatDesktopId = "pc-a"

        val reply = call(settings, "wechatForwardingSettings", "cb1", JSONObject())
        val listed = reply.getJSONObject("data")
        assertEquals(reply.toString(), "pc-a", listed.optString("selectedId"))
        assertEquals(3, listed.getJSONArray("devices").length())
        val chosen = call(settings, "wechatForwardingSettings", "cb2", JSONObject().put("deviceId", "pc-b"))
        assertEquals(chosen.toString(), "pc-b", chosen.getJSONObject("data").optString("selectedId"))
        assertEquals("pc-b", hub.wechatDesktopId)
        // A desktop the page was not given is refused.
        assertEquals(400, call(settings, "wechatForwardingSettings", "cb3", JSONObject().put("deviceId", "pc-x")).getInt("code"))
    }

    /** The upload follow-up page open on [activity], if any. */
    private fun followUp(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<RecordingPageFragment>().firstOrNull { it.page.isUploadFollowupPage }

    /** Presses [row]'s upload action, shown, and gives the follow-up page it opens once resumed. */
    private fun openFollowUp(activity: MainActivity, row: NoteCardViewHolder): RecordingPageFragment {
        row.itemView.findViewById<View>(R.id.btnUploadFollowup)!!.also { assertTrue(it.isShown) }.performClick()
        waitFor { followUp(activity)?.isResumed == true }
        return followUp(activity)!!
    }

    @Test
    fun aRowsUploadActionOpensItsFollowUpPageFromTheListTheKnowledgePageLeadsTo() {
        signIn("42")
        setNetwork(online = true)
        // A note whose upload was refused: the sync gave up on its version.
        val note = "f1"
        runBlocking { WorkspaceGraph.appGraph(app).noteRepository().noteDao.insertNote(ai.brironex.data.db.entity.NoteEntity(noteId = note,
            relativePath = "notes/f1", absolutePath = "", noteType = "Note", title = "Plan", modifiedDate = 1L, syncFailedCoreVersion = 1L, syncBlockedModifiedDate = 1L)) }
        val activity = launch()
        tab(activity, activity.binding.tabKnowledge, "knowledge")
        assertEquals(View.GONE, activity.binding.rvContainer.visibility)
        // The page's "Upload queue" button: the note list comes up.
        val row = noteRow(activity, note)
        assertEquals(View.VISIBLE, activity.binding.rvContainer.visibility)
        // The follow-up is a page of the main screen.
        val page = openFollowUp(activity, row)
        // A detail page: it takes the screen, without the navigation.
        assertFalse(activity.binding.layoutBottomControls.isShown)
        val query = page.page.extrasHolder!!
        assertEquals("pc-a", query.getString("desktop_id"))
        assertEquals("Plan", query.getString("capture_title"))
        assertEquals("failed", query.getString("capture_status"))
        // The page shows its route (this host's WebView reports the last script it ran, a bridge call's included, as its URL).
        page.page.webView.loadUrl("file:///android_asset/web/editor/index.html#/upload-followup")
        // Its retry sends the note again and closes the page.
        assertEquals(200, call(page, "retryUploadFollowup", "cb1", JSONObject().put("capture_id", note)).getInt("code"))
        assertTrue(followUp(activity) == null)
        waitFor { SyncServer.shared().upload(note) != null }
        assertEquals("Plan", SyncServer.shared().upload(note).fields["title"])
        fun status() = noteRow(activity, note).binding.tvSyncStatus.text.toString()
        waitFor { status() == activity.getString(R.string.sync_status_synced) }
        assertEquals(activity.getString(R.string.sync_status_synced), status())
    }

    @Test
    fun theFollowUpPagesRetryOfACaptureWhoseDeliveryFailedIsRefusedAndSendsNothing() {
        signIn("42")
        setNetwork(online = true)
        // A capture uploaded for desktop pc-a, which the desktop did not take.
        val note = "c1"
        runBlocking { WorkspaceGraph.appGraph(app).noteRepository().noteDao.insertNote(ai.brironex.data.db.entity.NoteEntity(noteId = note,
            relativePath = "notes/c1", absolutePath = "", noteType = "Note", title = "Scan", modifiedDate = 1L, syncDate = 2L,
            captureAccount = "42", targetDesktopDeviceId = "pc-a", captureDelivery = "delivery_failed")) }
        val activity = launch()
        tab(activity, activity.binding.tabKnowledge, "knowledge")
        val row = noteRow(activity, note)
        assertEquals(activity.getString(R.string.capture_delivery_failed), row.binding.tvSyncStatus.text.toString())
        val page = openFollowUp(activity, row)
        assertEquals("failed", page.page.extrasHolder!!.getString("capture_status"))
        page.page.webView.loadUrl("file:///android_asset/web/editor/index.html#/upload-followup")
        // Nothing here sends a capture to its desktop again: the retry is refused and the page stays.
        assertEquals(409, call(page, "retryUploadFollowup", "cb1", JSONObject().put("capture_id", note)).getInt("code"))
        assertTrue(followUp(activity) === page)
        assertNull(SyncServer.shared().upload(note))
    }
}
