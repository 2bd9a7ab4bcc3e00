/*
 * Drives a WebView that rotates a PDF with JavaScript served entirely from the app.
 * shouldInterceptRequest answers the fixed appassets.androidplatform.net URLs: the page and
 * scripts come from the assets folder, the source file is served as original.pdf, and everything
 * else gets a 404. When the page finishes loading, onPageFinished calls rotatePdf with the stored
 * rotation. Starting any other page or losing the render process reports failure through
 * output.finish(false).
 */
package ai.brironex.ui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;

import kotlin.Result.Failure;
import unnamed.ObjectUtils;

public final class PdfRotationWebClient
    extends WebViewClient {
    public final Context context;

    public final File file;

    /**
     * This receives the outcome, and this client only ever passes false to it.
     */
    public final PdfRotationOutput output;

    public final int rotation;

    public PdfRotationWebClient(
        @NonNull
            Context context,
        @NonNull
            File file,
        @NonNull
            PdfRotationOutput output,
        int rotation
    ) {
        super();
        this.context = context;
        this.file = file;
        this.output = output;
        this.rotation = rotation;
    }

    @Override
    public final void onPageFinished(
        @NonNull
            WebView view,
        @NonNull
            String url
    ) {
        // Only the rotation page triggers the script. The int is spliced into the call, so
        // rotation 90 runs rotatePdf(90), and the null callback ignores any returned value.
        if (url.equals("https://appassets.androidplatform.net/pdf-rotation/index.html"))
            view.evaluateJavascript("rotatePdf(" + rotation + ")", null);
    }

    @Override
    public final void onPageStarted(
        @NonNull
            WebView view,
        @NonNull
            String url,
        @Nullable
            Bitmap favicon
    ) {
        // Any navigation away from the rotation page, including a different first URL, counts as
        // failure.
        if (!url.equals("https://appassets.androidplatform.net/pdf-rotation/index.html"))
            output.finish(false);
    }

    @Override
    public final boolean onRenderProcessGone(
        @NonNull
            WebView view,
        @NonNull
            RenderProcessGoneDetail detail
    ) {
        // The job is marked failed first. Returning true tells the WebView that the app handled
        // the crash, so the app process is not killed along with the renderer.
        output.finish(false);
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
        @NonNull
            WebView view,
        @NonNull
            WebResourceRequest request
    ) {
        // Returning true cancels every link navigation the page attempts, which keeps the WebView
        // on the rotation page.
        return true;
    }

    @Override
    @Nullable
    public final WebResourceResponse shouldInterceptRequest(
        @NonNull
            WebView view,
        @NonNull
            WebResourceRequest request
    ) {
        try {
            // Requests that are not GET skip the switch and get the 404 below.
            if (ObjectUtils.equal(request.getMethod(), "GET")) {
                var requestUrl = request.getUrl().toString();
                switch (requestUrl) {
                    case "https://appassets.androidplatform.net/pdf-rotation/index.html":
                        return new WebResourceResponse(
                            "text/html",
                            "UTF-8",
                            context.getAssets().open("pdf-rotation/index.html")
                        );
                    case "https://appassets.androidplatform.net/pdf-rotation/pdf-lib.min.js":
                        return new WebResourceResponse(
                            "text/javascript",
                            "UTF-8",
                            context.getAssets().open("pdf-rotation/pdf-lib.min.js")
                        );
                    case "https://appassets.androidplatform.net/pdf-rotation/original.pdf": {
                        Object result;
                        try {
                            // Opening the file is wrapped so that a missing or unreadable file
                            // becomes a Failure instead of an exception, and that case falls
                            // through to the 404.
                            result = new FileInputStream(file);
                        } catch (Throwable exception) {
                            result = new Failure(exception);
                        }
                        FileInputStream responseInputStream =
                            (FileInputStream) (result instanceof Failure ? null : result);
                        if (responseInputStream != null) {
                            // The PDF is served with no-store so the WebView does not cache the
                            // document between runs.
                            return new WebResourceResponse(
                                "application/pdf",
                                null,
                                200,
                                "OK",
                                Collections.singletonMap("Cache-Control", "no-store"),
                                responseInputStream
                            );
                        }
                        break;
                    }
                    case "https://appassets.androidplatform.net/pdf-rotation/rotate.js":
                        return new WebResourceResponse(
                            "text/javascript",
                            "UTF-8",
                            context.getAssets().open("pdf-rotation/rotate.js")
                        );
                    default:
                        break;
                }
            }
            // This is reached for unknown URLs, requests that are not GET and a source file that
            // cannot be opened; the response has a 404 status and no body.
            return new WebResourceResponse(
                "text/plain",
                "UTF-8",
                404,
                "Not Found",
                Collections.emptyMap(),
                null
            );
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw only satisfies the compiler, and IOExceptions
            // from opening assets propagate unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions from opening assets without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
