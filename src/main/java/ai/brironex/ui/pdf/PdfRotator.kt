/*
 * Rotates a PDF by loading a bundled page in an offscreen WebView. The page's script streams the
 * result into target through the PdfRotation bridge, and the caller waits up to 45 seconds for a
 * successful outcome.
 */
package ai.brironex.ui.pdf

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import java.io.File
import java.io.IOException
import kotlinx.coroutines.withTimeoutOrNull

internal object PdfRotator {
    // 由本地页面旋转 PDF，结果经 "PdfRotation" 接口分块写入 target，成功后设为只读。
    suspend fun rotatePdf(context: Context, source: File, target: File, clockwiseDegrees: Int) {
        // Only quarter turns are accepted; any other value throws IllegalArgumentException before
        // a WebView is created.
        require(clockwiseDegrees in listOf(90, 180, 270))
        val applicationContext = context.applicationContext
        val webView = WebView(applicationContext)
        try {
            PdfRotationOutput(target).use { output ->
                webView.settings.apply {
                    javaScriptEnabled = true
                    blockNetworkLoads = true
                    allowFileAccess = false
                    allowContentAccess = false
                    cacheMode = WebSettings.LOAD_NO_CACHE
                }
                webView.addJavascriptInterface(output, "PdfRotation")
                webView.webViewClient = PdfRotationWebClient(context, source, output, clockwiseDegrees)
                webView.loadUrl("https://appassets.androidplatform.net/pdf-rotation/index.html")

                // 45 秒内未成功完成即视为失败。
                if (withTimeoutOrNull(45_000) { PdfRotationAwaitJob(output)() } != true) {
                    throw IOException("PDF preview rotation did not complete")
                }
            }
            // Runs only after use has closed the output, which flushes the buffered bytes to the
            // file first.
            target.setReadOnly()
        } finally {
            // Runs on success, failure or timeout, so the bridge object is always detached before
            // the WebView is destroyed.
            webView.removeJavascriptInterface("PdfRotation")
            webView.destroy()
        }
    }
}
