/*
 * The note editor host's two deferred view actions (TaskRunnable kinds 7 and 8, moved here with
 * their lines): kind 7 gives up on a presentation's text reader that has not reported back, kind 8
 * retries a page load once.
 */
package unnamed;

import android.webkit.WebView;

public final class EditorViewTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public EditorViewTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        Object obj = this.first;
        switch (this.kind) {
            case 7:
                BooleanHolder anchoredFlag = (BooleanHolder) obj;
                PageOverlayView pageOverlayView = (PageOverlayView) this.second;
                // Invokes the data source only while the flag is still false and the overlay is
                // not closing, so a run posted before either changed does nothing.
                if (!anchoredFlag.value && !pageOverlayView.isClosing) {
                    pageOverlayView.dataSource.invoke();
                    return;
                }
                return;
            default:
                NoteEditorHost noteEditorHost = (NoteEditorHost) obj;
                WebView webView = (WebView) this.second;
                // Reloads only when the host is neither destroyed nor parked and still holds this
                // same WebView; a WebView that was replaced after this task was posted is left
                // alone.
                if (!noteEditorHost.destroyed && !noteEditorHost.parked && noteEditorHost.getWebView() == webView) {
                    webView.reload();
                    return;
                }
                return;
        }
    }
}
