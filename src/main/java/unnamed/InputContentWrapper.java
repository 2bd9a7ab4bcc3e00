/*
 * Wraps an InputConnection so that rich content committed by an input method reaches an
 * ActionDispatcher first. The wrapped connection handles the commit only when the dispatcher
 * returns false.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class InputContentWrapper extends InputConnectionWrapper {
    public final ActionDispatcher committer;

    public InputContentWrapper(InputConnection inputConnection, ActionDispatcher committer) {
        // Passing false makes the wrapper immutable, so its target connection cannot be swapped
        // later.
        super(inputConnection, false);
        this.committer = committer;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        ContentPayload contentPayload;
        if (inputContentInfo != null) {
            int i = Build.VERSION.SDK_INT;
            // The InputContentHolder wrapping needs API 25, where InputContentInfo exists. A null
            // info or an older device sends the dispatcher a null payload instead, so the
            // dispatcher must accept null.
            if (25 <= i) {
                contentPayload = new ContentPayload(new InputContentHolder(inputContentInfo), 17);
                if (this.committer.commitContent(contentPayload, flags, opts)) {
                    return true;
                }
                return super.commitContent(inputContentInfo, flags, opts);
            }
        }
        contentPayload = null;
        if (this.committer.commitContent(contentPayload, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
