/*
 * Zero-argument function that, on each invoke, asks BridgeActionCoroutine.isCurrentCallback
 * whether the given callback and key are still current for the editor page.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function0;

import android.webkit.ValueCallback;

public final class NoteEditorCheck extends FunctionReferenceImpl implements Function0 {
    public final ValueCallback callback;
    public final NoteEditorHost page;
    public final String key;

    public NoteEditorCheck(NoteEditorHost noteEditorHost, ValueCallback valueCallback, String str) {
        // Arity 0 matches the argument-free invoke; the other arguments describe the referenced
        // function.
        super(0, TableInfoReader.class, "isCurrent", "invokeSuspend$isCurrent(Lai/brironex/ui/editor/NoteEditorPage;Landroid/webkit/ValueCallback;Ljava/lang/String;)Z", 0);
        this.page = noteEditorHost;
        this.callback = valueCallback;
        this.key = str;
    }

    @Override
    public final Object invoke() {
        return BridgeActionCoroutine.isCurrentCallback(this.page, this.callback, this.key);
    }
}
