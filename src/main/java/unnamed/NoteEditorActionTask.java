/*
 * Runnable that performs one of four note-editor actions on its host, chosen by kind. Kind 0 hides
 * the loading overlay directly through the view binding and restores its alpha. Kind 1 marks the
 * host destroyed and tears down its WebView. Kind 2 calls hideLoadingOverlay, and any other kind
 * calls restoreParkedSession.
 */
package unnamed;

import ai.brironex.databinding.ActivityNoteEditorBinding;

import android.view.View;

import java.util.List;

public final class NoteEditorActionTask implements Runnable {
    public final int kind;
    public final NoteEditorHost host;

    public NoteEditorActionTask(NoteEditorHost noteEditorHost, int i) {
        this.kind = i;
        this.host = noteEditorHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        final NoteEditorHost noteEditorHost = this.host;
        switch (i) {
            case 0:
                ActivityNoteEditorBinding activityNoteEditorBinding = noteEditorHost.binding;
                if (activityNoteEditorBinding == null) {
                    // A null binding means the view was never bound. If throwUninitializedProperty
                    // returns, throw null raises a NullPointerException, so execution never
                    // continues with a null binding.
                    ObjectUtils.throwUninitializedProperty("binding");
                    throw null;
                }
                View view = activityNoteEditorBinding.loadingOverlay;
                view.getClass();
                // 8 is View.GONE, which removes the overlay from layout. Alpha is then reset to
                // 1.0, so the overlay is fully opaque the next time it is shown.
                view.setVisibility(8);
                ActivityNoteEditorBinding activityNoteEditorBinding2 = noteEditorHost.binding;
                if (activityNoteEditorBinding2 != null) {
                    activityNoteEditorBinding2.loadingOverlay.setAlpha(1.0f);
                    return;
                } else {
                    ObjectUtils.throwUninitializedProperty("binding");
                    throw null;
                }
            case 1:
                // The flag is set first, and the "_dsbridge" interface is removed before the
                // WebView is destroyed. getWebView is called twice, so both calls must return the
                // same view.
                noteEditorHost.destroyed = true;
                noteEditorHost.getWebView().removeJavascriptInterface("_dsbridge");
                noteEditorHost.getWebView().destroy();
                return;
            case 2:
                noteEditorHost.hideLoadingOverlay();
                return;
            default:
                List list = NoteEditorHost.PAGE_NAMES;
                noteEditorHost.restoreParkedSession();
                return;
        }
    }
}
