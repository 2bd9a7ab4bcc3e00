/*
 * RelayClient keeps seven untyped slots, and each method casts them to the type it needs. As a
 * result, one instance can serve relay networking, form-widget editing or building a
 * ResolutionInfo, depending on how the slots were filled. The four-argument constructor sets up an
 * HTTP client and a socket supplier. The network methods first await the suspend function held in
 * config, then build their requests through newRelayRequest, which attaches auth from
 * tokenProvider. For form widgets, onWidgetClicked routes by widget type to choice dialogs or to
 * showTextEditor. showTextEditor stores the active editor and reports it through the callback in
 * httpClient, and closeEditor reverses both steps.
 */
package unnamed
import okhttp3.OkHttpClient

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import android.content.Context
import android.text.InputFilter
import android.util.Range
import android.util.Size
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.pdf.models.FormEditInfo
import androidx.pdf.models.FormWidgetInfo
import java.net.ConnectException
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class RelayClient : ValueProvider {
    /**
     * Each slot is typed Any? and is re-cast at every use. A slot holding another type therefore
     * fails with ClassCastException at the cast, not when it is assigned.
     */
    @JvmField
    var context: Any? = null
    @JvmField
    var config: Any? = null
    @JvmField
    var httpClient: Any? = null
    @JvmField
    var dispatcher: Any? = null
    @JvmField
    var editor: Any? = null
    @JvmField
    var tokenProvider: Any? = null
    @JvmField
    var lazyState: Any? = null

    constructor(
        context: AsyncScope,
        config: NodeConfig,
        editor: TextInputController,
        tokenProvider: RequestOptionsBuilder?,
    ) {
        // All four timeouts are 30, in seconds where a unit is given, and both kinds of redirect
        // following are turned off.
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS)
        val unit = TimeUnit.SECONDS
        clientBuilder.connectTimeout(30L, unit)
        clientBuilder.readTimeout(30L, unit)
        clientBuilder.callTimeout(30L, TimeUnit.SECONDS)
        clientBuilder.followRedirects(false)
        clientBuilder.followSslRedirects(false)
        val interceptor = RequestInterceptor(null, 15)
        clientBuilder.interceptors().add(interceptor)
        val client = clientBuilder.build()
        val socketSupplier = SocketSupplier(11)
        this.context = context
        this.config = config
        this.httpClient = client
        this.dispatcher = socketSupplier
        this.editor = editor
        this.tokenProvider = tokenProvider
        // lazyState gets a RequestOptions built from this client and the scope, and get() later
        // reads that slot as a Lazy.
        this.lazyState = RequestOptions(this, context)
    }

    /**
     * Leaves every slot null, which build() reports as missing until the slots are assigned.
     */
    constructor()

    /**
     * Every required slot is checked before throwing, so one message lists all gaps. For example,
     * a null context and dispatcher give "Missing required properties: resolution sessionType".
     * tokenProvider is not checked and may stay null.
     */
    fun build(): ResolutionInfo {
        var missing = ""
        if (context == null) {
            missing += " resolution"
        }
        if (config == null) {
            missing += " originalConfiguredResolution"
        }
        if (httpClient == null) {
            missing += " dynamicRange"
        }
        if (dispatcher == null) {
            missing += " sessionType"
        }
        if (editor == null) {
            missing += " expectedFrameRateRange"
        }
        if (lazyState == null) {
            missing += " zslDisabled"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        @Suppress("UNCHECKED_CAST")
        return ResolutionInfo(
            context as Size,
            config as Size,
            httpClient as DynamicRangeInfo,
            dispatcher as Int,
            editor as Range<Int>,
            tokenProvider as StreamConfigOptions?,
            lazyState as Boolean
        )
    }

    suspend fun connectSocket(
        host: String,
        port: Int,
        path: String,
        serverName: String,
    ): Any? {
        // The dispatcher slot must hold a zero-argument function that returns a Socket; the
        // constructor stores a SocketSupplier there.
        val socket = (this.dispatcher as Function0<*>).invoke() as Socket
        val transport = SocketTransport(socket, this.context as AsyncScope)
        try {
            // Only connect is bounded by the 5000 ms limit; the handshake below runs outside it.
            ListUtils.withTimeout(5000L, "timeout") {
                transport.connect(host, port)
            }
            val handler = TlsPinning.firstContent
            return handler.performPinnedHandshake(transport, path, this.context as AsyncScope, serverName)
        } catch (e: Exception) {
            transport.close()
            if (e is ConnectException) {
                throw ServiceException("connection_refused", e)
            }
            throw e
        }
    }

    /**
     * Awaits the config function, then opens a WebSocket that asks for the brironex-relay.v1
     * subprotocol. The returned FrameChannel is the same object whose socketListener was passed to
     * newWebSocket.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun connectWebSocket(
        endpoint: Endpoint,
    ): FrameChannel {
        (this.config as suspend () -> Unit).invoke()
        val listener = FrameChannel()
        val request = this.newRelayRequest(endpoint.url).apply {
            this.addHeader("Sec-WebSocket-Protocol", "brironex-relay.v1")
        }.buildRequest()
        val webSocket = (this.httpClient as OkHttpClient).newWebSocket(request, listener.socketListener)
        // The socket is stored before the failure check. If the listener had already recorded a
        // failure, the socket is cancelled here, and the caller still gets the channel with its
        // failure set.
        listener.connection.set(webSocket)
        if (listener.failure.get() != null) {
            webSocket.cancel()
        }
        return listener
    }

    /**
     * Awaits the config function, then sends a GET to the desktops path under bridgeUrl and
     * returns what TiktokenEncoder.execute gives for the shared client.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun registerDesktop(bridgeUrl: String): DesktopRegistration {
        (this.config as suspend () -> Unit).invoke()
        val request = this.newRelayRequest(
            "${bridgeUrl.trimTrailing('/')}/v1/remote-access/desktops"
        ).apply {
            this.get()
        }.buildRequest()
        return TiktokenEncoder.execute(this.httpClient as OkHttpClient, request)
    }

    fun closeEditor(activeEditor: ActiveEditor) {
        val view = activeEditor.view
        // When an autofill bridge exists, the field is reported as exited under a virtual id. For
        // example, page 2 and widget 5 give 2 * 65536 + 5 = 131077.
        val autofill = this.tokenProvider as AutofillBridge?
        if (autofill != null) {
            // Virtual id: page in the high 16 bits, widget index in the low 16 bits.
            val virtualId = (activeEditor.widgetInfo.widgetIndex and 0xffff) or (activeEditor.pageIndex shl 16)
            val host = autofill.host as AutofillHost
            // If the host has no autofill manager, nothing is reported.
            val manager = host.autofillManager.value as AutofillManager?
            manager?.notifyViewExited(host.view, virtualId)
        }
        // Focus is cleared and the soft keyboard hidden, using the view's window token, before
        // listeners are told that no editor is active.
        view.clearFocus()
        val inputMethodManager = (this.context as Context).getSystemService("input_method") as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        (this.httpClient as EditorStateCallback).invoke(null)
        this.editor = null
    }

    /**
     * Read-only widgets and unlisted types are ignored. Types 1 to 3 submit an edit at once, 4 and
     * single-select 5 open a single-choice dialog, multi-select 5 opens a checkbox dialog, and 6
     * opens the text editor.
     */
    @Suppress("UNCHECKED_CAST")
    fun onWidgetClicked(point: PagePoint, info: FormWidgetInfo) {
        if (!info.readOnly) {
            val page = point.pageNum
            when (info.widgetType) {
                1, 2, 3 -> {
                    val widgetIndex = info.widgetIndex
                    val rect = info.widgetRect
                    // The edit is anchored at the widget's centre; for example, rect
                    // (10,20)-(50,40) gives point (30,30) on the clicked page.
                    val clickPoint = PagePoint(rect.centerX(), rect.centerY(), page)
                    // Submission runs in a coroutine on the scope held in config, which calls the
                    // suspend function stored in lazyState.
                    val editInfo = FormEditInfo(page, widgetIndex, 0, clickPoint)
                    (this.config as CoroutineScope).launch {
                        (this@RelayClient.lazyState as suspend (FormEditInfo) -> Unit).invoke(editInfo)
                    }
                }
                // editableText decides whether the dialog gets an extra leading entry for a custom
                // value.
                4 -> showChoiceDialog(page, info, info.editableText)
                5 -> {
                    val multiSelect = info.multiSelect
                    val items = info.listItems
                    if (multiSelect) {
                        val ctx = this.context as Context
                        // One checked array is shared by the checkbox listener and the confirm
                        // listener, so the confirm button reads the toggles made in the dialog.
                        val checked = BooleanArray(items.size) { items[it].selected }
                        val labels = items.map { it.label }
                        val builder = DialogBuilder(ctx)
                        val labelArray = labels.toTypedArray<CharSequence>()
                        val checkboxListener = MultiChoiceListener(checked)
                        val params = builder.params as DialogParams
                        params.items = labelArray
                        params.checkboxClickListener = checkboxListener
                        params.checkedItems = checked
                        params.isMultiChoice = true
                        builder.setPositiveButton(ctx.getString(2131755138), MultiChoiceConfirmListener(this, page, info, checked))
                        builder.create().show()
                        // This return keeps the multi-select case from also opening the
                        // single-choice dialog below.
                        return
                    }
                    // Single-select lists of this type never get the custom-value entry.
                    showChoiceDialog(page, info, false)
                }
                6 -> showTextEditor(page, info, null)
                else -> {}
            }
        }
    }

    /**
     * Builds an EditText overlay for the widget, reports it through the httpClient callback,
     * stores it as editor, then posts a focus task. It throws IllegalArgumentException for widget
     * types other than 4 and 6.
     */
    fun showTextEditor(page: Int, info: FormWidgetInfo, initialText: String?) {
        val style = this.dispatcher as EditorStyle
        val textChangeHandler = TextChangeHandler(this, page, info)
        val rect = info.widgetRect
        val type = info.widgetType
        require(type == 6 || type == 4)
        val ctx = style.context as Context
        val text = EditText(ctx)
        text.setBackgroundResource(2131165370)
        text.setTextColor(-16777216)
        val padding = style.padding
        text.setPadding(padding, padding, padding, 0)
        val multiLine = info.multiLineText
        // The view is the widget rect grown by twice the padding in each direction; for example,
        // 100x20 with padding 4 gives 108x28, while the text itself gets no bottom padding.
        val width = rect.width()
        val doublePadding = padding * 2
        val height = rect.height() + doublePadding
        text.setLayoutParams(ViewGroup.LayoutParams(width + doublePadding, height))
        val maxLength = info.maxLength
        // A LengthFilter is applied only for a positive maxLength; zero or less means no limit.
        text.setFilters(if (maxLength > 0) arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)) else arrayOf())
        text.setGravity(16)
        text.setInputType(if (multiLine) 393217 else 1)
        // An explicit initialText wins over the widget's stored value, and with neither the editor
        // starts empty.
        val value = initialText ?: info.textValue ?: ""
        val fontSize = info.fontSize
        // The size starts at the rect height, but never below 6. A fontSize within 0.01 of zero
        // keeps that size for single-line fields and caps multi-line fields at 16. Any other
        // fontSize is used unless it is larger than the rect height. For example, height 40 gives
        // 40 single-line, 16 multi-line, or 12 with fontSize 12.
        var size = max(6.0f, rect.height().toFloat())
        if (abs(fontSize) < 0.01f) {
            if (multiLine) {
                size = min(size, 16.0f)
            }
        } else {
            size = min(fontSize, size)
        }
        text.setText(value)
        // The cursor starts after the last character.
        text.setSelection(value.length)
        text.setTextSize(0, size)
        text.setImeOptions(6)
        text.addTextChangedListener(TextWatcherAdapter(textChangeHandler, 1))
        // The size the view actually applied is read back and kept in ActiveEditor.
        val textSize = text.getTextSize()
        val activeEditor = ActiveEditor(text, textSize, page, info)
        text.setOnEditorActionListener(EditorActionHandler(this, 0, activeEditor))
        (this.httpClient as EditorStateCallback).invoke(activeEditor)
        this.editor = activeEditor
        val focusTask = FocusEditorTask(this, page, info)
        // Focus is requested through a posted runnable, so it runs on a later pass of the view's
        // message queue rather than inside this call.
        text.post(RunnableAdapter(4, focusTask))
    }

    /**
     * Reading lazyState as a Lazy runs its initializer on the first call and returns the stored
     * value after that.
     */
    override fun get(): Any? {
        return (this.lazyState as Lazy<*>).value
    }

    /**
     * Every relay request gets its URL through setUrlFromWs. When tokenProvider is set, it is
     * invoked for each request and its result is attached as the AuthRequestContext extension.
     */
    fun newRelayRequest(url: String): RequestOptions {
        return RequestOptions(8).apply {
            this.setUrlFromWs(url)
        }.apply {
            val builder = this@RelayClient.tokenProvider as RequestOptionsBuilder?
            if (builder != null) {
                this.putExtension(AuthRequestContext::class.java, builder.invoke() as AuthRequestContext)
            }
        }
    }

    /**
     * Awaits the config function, then POSTs a JSON body to the reconnect path; for example,
     * desktopId "d1" sends {"desktop_id":"d1"}.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun reconnectRelay(bridgeUrl: String, desktopId: String): Any? {
        (this.config as suspend () -> Unit).invoke()
        val json = JSONObject().put("desktop_id", desktopId).toString()
        val mediaType = "application/json".toMediaType()
        val payload = json.toRequestBody(mediaType)
        val request = this.newRelayRequest(
            "${bridgeUrl.trimTrailing('/')}/v1/remote-access/relay/reconnect"
        ).apply {
            this.method("POST", payload)
        }.buildRequest()
        // A separate client with callTimeout 5 is built for this call only. The httpClient slot is
        // not reassigned, so other calls keep the limit of 30.
        val clientBuilder = (this.httpClient as OkHttpClient).newBuilder()
        clientBuilder.callTimeout(5L, TimeUnit.SECONDS)
        val client = clientBuilder.build()
        return TiktokenEncoder.execute(client, request)
    }

    /**
     * When withCustomValue is true, a label taken from resources is placed before the item labels.
     */
    fun showChoiceDialog(page: Int, info: FormWidgetInfo, withCustomValue: Boolean) {
        val ctx = this.context as Context
        val items = info.listItems
        val labels = if (withCustomValue) {
            listOf(ctx.getString(2131755137)) + items.map { it.label }
        } else {
            items.map { it.label }
        }
        // indexOfFirst gives -1 when no item is selected. With the extra entry that becomes 0, so
        // the custom entry starts checked; a selected item 2 likewise becomes position 3.
        val selectedIndex = items.indexOfFirst { it.selected }
        val selection = SelectionHolder()
        // The extra leading entry shifts every list position by one.
        selection.index = if (withCustomValue) selectedIndex + 1 else selectedIndex
        val builder = DialogBuilder(ctx)
        val labelArray = labels.toTypedArray<CharSequence>()
        val checkedItem = selection.index
        // The same SelectionHolder goes to the click listener and the confirm listener, so
        // confirming reads the latest choice.
        val clickListener = SingleChoiceListener(selection)
        val params = builder.params as DialogParams
        params.items = labelArray
        params.clickListener = clickListener
        params.checkedItem = checkedItem
        params.isSingleChoice = true
        builder.setPositiveButton(ctx.getString(2131755138), SingleChoiceConfirmListener(withCustomValue, selection, this, page, info))
        builder.create().show()
    }

    companion object {
        @JvmField
        val DEFAULT_PROVIDER = CamcorderProfileProvider(15)
    }
}
