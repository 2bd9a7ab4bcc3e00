/*
 * Test host: the WebView's support-library glue, which a device's WebView package holds and
 * Robolectric's WebView lacks. androidx.webkit looks this class up by name and asks it for the
 * WebView's features; this one offers document-start scripts alone (the remote desktop viewer's,
 * NoteEditorHost.installRemoteDesktopScripts), which it takes and drops: no page runs here.
 */
package org.chromium.support_lib_glue

import android.webkit.WebViewFactoryProvider
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

object SupportLibReflectionUtil {
    /**
     * Lets androidx.webkit find this class: Robolectric's WebView factory names no class loader
     * for the WebView package. Runs at the app's start (TestBrironexApp), before any feature check
     * of the process, since androidx.webkit keeps the glue it first finds.
     */
    fun install() {
        val robolectric = ReflectionHelpers.callStaticMethod<WebViewFactoryProvider>(ShadowWebView::class.java, "getFactory")
        if (Proxy.isProxyClass(robolectric.javaClass) && Proxy.getInvocationHandler(robolectric) is Glue) return
        val loader = javaClass.classLoader
        ReflectionHelpers.setStaticField(ShadowWebView::class.java, "webViewFactoryProvider",
            Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider::class.java), Glue(robolectric, loader)))
    }

    private class Glue(val robolectric: WebViewFactoryProvider, val loader: ClassLoader) : InvocationHandler {
        override fun invoke(proxy: Any, method: java.lang.reflect.Method, args: Array<Any?>?): Any? =
            if (method.name == "getWebViewClassLoader") loader else method.invoke(robolectric, *(args ?: emptyArray()))
    }

    private fun handler(answer: (String) -> Any?) = InvocationHandler { _, method, _ -> answer(method.name) }

    @JvmStatic
    fun createWebViewProviderFactory(): InvocationHandler = handler { method ->
        when (method) {
            "getSupportedFeatures" -> arrayOf("DOCUMENT_START_SCRIPT:1")
            // A WebView takes document-start scripts; their handles' remove() has nothing to undo.
            "createWebView" -> handler { call ->
                if (call != "addDocumentStartJavaScript") throw UnsupportedOperationException(call)
                handler { null }
            }
            else -> throw UnsupportedOperationException(method)
        }
    }
}
