/*
 * The coroutine builders that the app calls from Kotlin and Java: starting a job or a deferred in
 * a scope, switching context for a block, and blocking a thread until a block ends. Each hands on
 * to kotlinx.coroutines. A null context or start stands for the default (no extra context,
 * CoroutineStart.DEFAULT); the trailing Int of launch and async is the caller's mask of defaulted
 * arguments and changes nothing here. It also fetches the WebView provider's support-library
 * factory and shows the app's popup menus.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ListPopupWindow
import androidx.webkit.internal.WebViewGlueCommunicator
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async as asyncIn
import kotlinx.coroutines.launch as launchIn
import kotlinx.coroutines.runBlocking as blockIn
import kotlinx.coroutines.withContext as switchTo

object CoroutineLauncher {
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        start: CoroutineStart? = null,
        block: suspend CoroutineScope.() -> Any?,
        @Suppress("UNUSED_PARAMETER") defaults: Int = 0,
    ): Job = scope.launchIn(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { block() }

    @JvmStatic
    fun launchWith(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Any?): Job =
        launch(scope, context, start, block)

    @JvmStatic
    fun <T> async(
        scope: CoroutineScope,
        context: CoroutineContext?,
        block: suspend CoroutineScope.() -> T,
        @Suppress("UNUSED_PARAMETER") defaults: Int,
    ): Deferred<T> = scope.asyncIn(context ?: EmptyCoroutineContext, CoroutineStart.DEFAULT, block)

    /** Runs the block in the given context and returns its result (kotlinx withContext). */
    @JvmStatic
    @JvmName("withContextSuspending")
    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = switchTo(context, block)

    /**
     * withContext in the form a hand-written state machine calls it: the caller passes its own
     * continuation and gets the result, or COROUTINE_SUSPENDED when the block suspends.
     */
    @JvmStatic
    fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T, continuation: Continuation<T>): Any? =
        suspend { switchTo(context, block) }.startCoroutineUninterceptedOrReturn(continuation)

    @JvmStatic
    suspend fun <T> runIn(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = switchTo(context, block)

    @JvmStatic
    suspend fun <T> runOn(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = switchTo(context, block)

    @JvmStatic
    suspend fun <T> runWithContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = switchTo(context, block)

    /** Blocks the calling thread until the block, started in the given context, returns. */
    @JvmStatic
    fun <T> runBlocking(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = blockIn(context, block)

    /**
     * The invocation handler of the installed WebView's support-library factory. Throws
     * ClassNotFoundException when the WebView has no support-library glue.
     */
    @JvmStatic
    @Throws(IllegalAccessException::class, InvocationTargetException::class, ClassNotFoundException::class, NoSuchMethodException::class)
    fun createInvocationHandler(): InvocationHandler {
        val fetcher = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, WebViewGlueCommunicator.getWebViewClassLoader())
        return fetcher.getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
    }

    /**
     * Shows the items as a popup list under the anchor. A tap hands its item to onSelect and
     * closes the popup; a row with a hold action runs it after a long press, also closing it.
     */
    @JvmStatic
    fun showPopupMenu(context: Context, anchor: View, items: List<PopMenuItem>, onSelect: (PopMenuItem) -> Unit): ListPopupWindow {
        val popup = ListPopupWindow(context)
        popup.setAdapter(PopMenuAdapter(context, items, { popup.dismiss() }, onSelect))
        popup.anchorView = anchor
        popup.width = (context.resources.displayMetrics.density * 220).toInt()
        popup.isModal = true
        popup.show()
        return popup
    }

    /** Puts a file's times under "fileTimes" (birthtimeMs, mtimeMs, each when known); nothing for null. */
    @JvmStatic
    fun putFileTimes(json: org.json.JSONObject, times: ai.brironex.data.sync.FileTimes?) {
        if (times == null) return
        json.put("fileTimes", org.json.JSONObject().put("birthtimeMs", times.startedAt).put("mtimeMs", times.finishedAt))
    }
}
