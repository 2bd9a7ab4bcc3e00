/*
 * Supplies resources for an embedded web editor from the registry's Context, chosen by caseIndex.
 * Case 0 wraps a private SharedPreferences file. Case 1 reads one bundled JavaScript asset and
 * yields an empty string on any error. Any other index reads a second asset and lets errors
 * escape. Both asset reads decode as UTF-8 through an 8192-character buffered
 * reader, closing it on success and on failure.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class EmbeddedScriptLoader implements Function0 {
    public final int caseIndex;
    public final WebViewRegistry registry;

    public EmbeddedScriptLoader(WebViewRegistry registry, int caseIndex) {
        this.caseIndex = caseIndex;
        this.registry = registry;
    }

    @Override
    public final Object invoke() {
        try {
            switch (caseIndex) {
                case 0: {
                    Context context = registry.host;
                    // Mode 0 is Context.MODE_PRIVATE, so the preferences file is private to this
                    // app.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("embedded-page-cleanup", 0);
                    return new HostLabelStore(sharedPreferences);
                }
                case 1: {
                    // Falls back to an empty script when the asset cannot be read.
                    Object result;
                    try {
                        Context context = registry.host;
                        InputStream stream = context.getAssets().open("web/editor/mobile-conversation-ready.js");
                        stream.getClass();
                        Charset charset = kotlin.text.Charsets.UTF_8;
                        InputStreamReader reader = new InputStreamReader(stream, charset);
                        BufferedReader reader1 = new BufferedReader(reader, 8192);
                        String content;
                        try {
                            // If reading fails, CloseableKt.closeFinally gets the reader and the failure before the
                            // error reaches the outer catch, which turns it into a Result.Failure.
                            content = TextStreamsKt.readText(reader1);
                        } catch (Throwable failure) {
                            try {
                                throw failure;
                            } finally {
                                CloseableKt.closeFinally(reader1, failure);
                            }
                        }
                        reader1.close();
                        // The newline goes before the content; the empty fallback has no newline.
                        result = "\n" + content;
                    } catch (Throwable failure) {
                        result = new kotlin.Result.Failure(failure);
                    }
                    // Returns an empty string whenever the outer catch stored a Result.Failure, including
                    // when opening the asset fails.
                    return (String) (result instanceof kotlin.Result.Failure ? "" : result);
                }
                default: {
                    Context context = registry.host;
                    InputStream stream = context.getAssets().open("web/editor/mobile-scroll-to-top.js");
                    stream.getClass();
                    Charset charset = kotlin.text.Charsets.UTF_8;
                    InputStreamReader reader = new InputStreamReader(stream, charset);
                    BufferedReader reader1 = new BufferedReader(reader, 8192);
                    String script;
                    try {
                        script = TextStreamsKt.readText(reader1);
                    } catch (Throwable failure) {
                        try {
                            throw failure;
                        } finally {
                            CloseableKt.closeFinally(reader1, failure);
                        }
                    }
                    reader1.close();
                    // Unlike case 1, a missing or unreadable asset here escapes invoke through
                    // sneakyThrow.
                    return script;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
