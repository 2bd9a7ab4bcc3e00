/*
 * Forwards each scroll change of a view to the fragment's pageRequestLazy as a ScrollOffsetChanged
 * event carrying only the new vertical offset.
 */
package unnamed;
import androidx.pdf.viewer.fragment.PdfViewerFragment;

import android.view.View;

public final class ScrollChangeForwarder implements View.OnScrollChangeListener {
    public final PdfViewerFragment delegate;

    public ScrollChangeForwarder(PdfViewerFragment delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.delegate.pageRequestLazy.dispatch(new ScrollOffsetChanged(scrollY));
    }
}
