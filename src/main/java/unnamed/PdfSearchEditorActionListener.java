/*
 * Serves two editor-action roles, chosen by kind. Kind 0 passes the done action to a handler
 * together with its input field; any other kind runs a PDF text search from the search box. target
 * and argument are untyped and cast for each kind, so whoever creates the listener must pair them
 * with the right kind, or the first action throws ClassCastException.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.pdf.view.PdfView;
import androidx.pdf.view.search.PdfSearchView;
import androidx.pdf.viewer.fragment.PdfDocumentViewModel;

public final class PdfSearchEditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public PdfSearchEditorActionListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                {
                    DoneActionHandler handler = (DoneActionHandler) target;
                    InputField field = (InputField) argument;
                    // 6 is the "done" IME action
                    if (actionId == 6) {
                        handler.onDone(field);
                    }
                    // Returns false even after handling done, so the action is not reported as
                    // consumed and the default IME handling still runs.
                    return false;
                }
            default:
                {
                    PdfViewerHost host = (PdfViewerHost) target;
                    PdfSearchView searchView = (PdfSearchView) argument;
                    // 3 is the "search" IME action
                    if (actionId == 3) {
                        searchView.getSearchQueryBox().clearFocus();
                        PdfDocumentViewModel model = host.getDocumentViewModel();
                        String query = searchView.getSearchQueryBox().getText().toString();
                        PdfView pdfView = host.pdfView;
                        // The viewer must have its PDF view set up before a search is submitted;
                        // otherwise throwUninitialized reports "_pdfView" and the search never
                        // starts.
                        if (pdfView == null) {
                            ObjectUtils.throwUninitialized("_pdfView");
                            throw null;
                        }
                        // The query is passed along with the range of pages currently visible in
                        // the PDF view.
                        PageRange visiblePages = PdfViewerHost.visiblePages(pdfView);
                        int unusedDefault = DurationValues.DEFAULT;
                        model.i(query, visiblePages, 0L);
                    }
                    // Returns true for every action in this role, including ones other than
                    // search, so all of them count as consumed.
                    return true;
                }
        }
    }
}
