/*
 * Adapts either a PdfRenderer.Page or a PdfRendererPreV.Page to the single RendererPage interface,
 * so callers can render, search, select text, edit forms and manage annotations and page objects
 * without knowing which platform class opened the page. Each constructor records which class it
 * received in kind. Every method switches on kind, casts page back to that class and forwards the
 * call with its arguments unchanged. Width and height are read once at construction and kept in
 * fields. The closed flag is set by close and read only by renderPage and renderTile, which report
 * a check failure through Logger2 instead of drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.PdfRendererPreV;
import android.graphics.pdf.component.PdfAnnotation;
import android.graphics.pdf.component.PdfPageObject;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageImageContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.graphics.pdf.content.PdfPageTextContent;
import android.graphics.pdf.models.FormEditRecord;
import android.graphics.pdf.models.FormWidgetInfo;
import android.graphics.pdf.models.PageMatchBounds;
import android.graphics.pdf.models.selection.PageSelection;
import android.graphics.pdf.models.selection.SelectionBoundary;
import android.util.Pair;

import androidx.pdf.RenderParams;

import java.util.List;

public final class PdfPageWrapper implements RendererPage {
    /**
     * Typed as AutoCloseable so one field can hold either page class. Each method casts it
     * according to kind, which is final and set together with page, so the cast always matches the
     * object stored.
     */
    public final AutoCloseable page;
    /**
     * Becomes true in close and is never reset. Only the two render methods read it; every other
     * forwarder calls the page regardless.
     */
    public boolean closed;
    // 0 wraps a PdfRenderer.Page, 1 wraps a PdfRendererPreV.Page
    public final int kind;
    /**
     * Copied from the page in the constructor, so getWidth and getHeight answer without calling
     * the page and still return values after close.
     */
    public final int height;
    public final int width;

    @Override
    public List getImageContents() {
        // Lists are returned raw; the typed local only names the platform element type. Any kind
        // other than 0 falls to the PreV branch, as in every switch below.
        switch (kind) {
            case 0: {
                List<PdfPageImageContent> list = ((PdfRenderer.Page) page).getImageContents();
                return list;
            }
            default: {
                List<PdfPageImageContent> list = ((PdfRendererPreV.Page) page).getImageContents();
                return list;
            }
        }
    }

    @Override
    public int addPageObject(PdfPageObject pdfPageObject) {
        switch (kind) {
            case 0: {
                return ((PdfRenderer.Page) page).addPageObject(pdfPageObject);
            }
            default: {
                return ((PdfRendererPreV.Page) page).addPageObject(pdfPageObject);
            }
        }
    }

    @Override
    public void renderPage(Bitmap bitmap, RenderParams renderParams) {
        switch (kind) {
            case 0: {
                // In this branch the parameters are converted before the closed check, so
                // conversion runs even when nothing is drawn; the PreV branch converts only inside
                // its render call.
                android.graphics.pdf.RenderParams localRenderParams =
                    RenderParamsConverter.toPlatformParams(renderParams);
                // A closed page is never handed to the renderer; the failure goes to
                // Logger2.checkFailed and the bitmap is left as it was.
                if (closed) {
                    Logger2.checkFailed("Page is closed");
                } else {
                    DocumentOpener.render(
                        (PdfRenderer.Page) page,
                        bitmap,
                        localRenderParams);
                }
                break;
            }
            default: {
                // The PreV page is drawn through PdfPageRenderers.renderPreV rather than
                // DocumentOpener.render, behind the same closed check.
                if (closed) {
                    Logger2.checkFailed("Page is closed");
                } else {
                    PdfPageRenderers.renderPreV(
                        (PdfRendererPreV.Page) page,
                        bitmap,
                        RenderParamsConverter.toPlatformParams(renderParams));
                }
                break;
            }
        }
    }

    @Override
    public List getTextContents() {
        switch (kind) {
            case 0: {
                List<PdfPageTextContent> list = ((PdfRenderer.Page) page).getTextContents();
                return list;
            }
            default: {
                List<PdfPageTextContent> list = ((PdfRendererPreV.Page) page).getTextContents();
                return list;
            }
        }
    }

    @Override
    public int addPageAnnotation(PdfAnnotation pdfAnnotation) {
        switch (kind) {
            case 0: {
                return ((PdfRenderer.Page) page).addPageAnnotation(pdfAnnotation);
            }
            default: {
                return ((PdfRendererPreV.Page) page).addPageAnnotation(pdfAnnotation);
            }
        }
    }

    @Override
    public int getHeight() {
        // Both branches return the cached field; the switch only mirrors the shape of the other
        // methods.
        switch (kind) {
            case 0: {
                return this.height;
            }
            default: {
                return this.height;
            }
        }
    }

    @Override
    public List applyEdit(FormEditRecord formEditRecord) {
        switch (kind) {
            case 0: {
                List<Rect> list =
                    ((PdfRenderer.Page) page).applyEdit(formEditRecord);
                return list;
            }
            default: {
                List<Rect> list =
                    ((PdfRendererPreV.Page) page).applyEdit(formEditRecord);
                return list;
            }
        }
    }

    @Override
    public int getWidth() {
        switch (kind) {
            case 0: {
                return this.width;
            }
            default: {
                return this.width;
            }
        }
    }

    @Override
    public void close() {
        switch (kind) {
            case 0: {
                // The flag is set before the page is closed, so even if the page's own close
                // throws, later render calls still treat the page as closed.
                this.closed = true;
                ((PdfRenderer.Page) page).close();
                break;
            }
            default: {
                this.closed = true;
                ((PdfRendererPreV.Page) page).close();
                break;
            }
        }
    }

    @Override
    public List searchText(String str) {
        switch (kind) {
            case 0: {
                List<PageMatchBounds> list =
                    ((PdfRenderer.Page) page).searchText(str);
                return list;
            }
            default: {
                List<PageMatchBounds> list =
                    ((PdfRendererPreV.Page) page).searchText(str);
                return list;
            }
        }
    }

    @Override
    public PageSelection selectContent(SelectionBoundary selectionBoundary, SelectionBoundary selectionBoundary2) {
        switch (kind) {
            case 0: {
                return ((PdfRenderer.Page) page).selectContent(
                    selectionBoundary,
                    selectionBoundary2);
            }
            default: {
                return ((PdfRendererPreV.Page) page).selectContent(
                    selectionBoundary,
                    selectionBoundary2);
            }
        }
    }

    @Override
    public void renderTile(Bitmap bitmap, int i, int i2, int i3, int i4, RenderParams renderParams) {
        switch (kind) {
            case 0: {
                // The tile Matrix is built from the four int arguments together with the cached
                // full-page width and height; the page is then drawn through that Matrix into the
                // tile bitmap.
                Matrix matrix = UiUtils.createTransform(
                    i, i2, width, height, i3, i4);
                android.graphics.pdf.RenderParams localRenderParams =
                    RenderParamsConverter.toPlatformParams(renderParams);
                if (closed) {
                    Logger2.checkFailed("Page is closed");
                } else {
                    // The Matrix and converted parameters are built before this check, so they are
                    // created even when the page is closed and nothing is drawn.
                    PdfPageRenderers.renderTransformed(
                        (PdfRenderer.Page) page,
                        bitmap,
                        matrix,
                        localRenderParams);
                }
                break;
            }
            default: {
                Matrix matrix = UiUtils.createTransform(
                    i, i2, width, height, i3, i4);
                if (closed) {
                    Logger2.checkFailed("Page is closed");
                } else {
                    PdfPageRenderers.renderTransformedPreV(
                        (PdfRendererPreV.Page) page,
                        bitmap,
                        matrix,
                        RenderParamsConverter.toPlatformParams(renderParams));
                }
                break;
            }
        }
    }

    @Override
    public List getFormWidgetInfos(int[] iArr) {
        switch (kind) {
            case 0: {
                List<FormWidgetInfo> list =
                    ((PdfRenderer.Page) page).getFormWidgetInfos(iArr);
                return list;
            }
            default: {
                List<FormWidgetInfo> list =
                    ((PdfRendererPreV.Page) page).getFormWidgetInfos(iArr);
                return list;
            }
        }
    }

    @Override
    public List getPageAnnotations() {
        switch (kind) {
            case 0: {
                List<Pair<Integer, PdfAnnotation>> list =
                    ((PdfRenderer.Page) page).getPageAnnotations();
                return list;
            }
            default: {
                List<Pair<Integer, PdfAnnotation>> list =
                    ((PdfRendererPreV.Page) page).getPageAnnotations();
                return list;
            }
        }
    }

    @Override
    public Pair getTopPageObjectAtPosition(PointF pointF, int[] iArr) {
        switch (kind) {
            case 0: {
                return ((PdfRenderer.Page) page).getTopPageObjectAtPosition(
                    pointF, iArr);
            }
            default: {
                return ((PdfRendererPreV.Page) page).getTopPageObjectAtPosition(
                    pointF, iArr);
            }
        }
    }

    @Override
    public List getPageObjects() {
        switch (kind) {
            case 0: {
                List<Pair<Integer, PdfPageObject>> list =
                    ((PdfRenderer.Page) page).getPageObjects();
                return list;
            }
            default: {
                List<Pair<Integer, PdfPageObject>> list =
                    ((PdfRendererPreV.Page) page).getPageObjects();
                return list;
            }
        }
    }

    @Override
    public void removePageAnnotation(int i) {
        switch (kind) {
            case 0: {
                ((PdfRenderer.Page) page).removePageAnnotation(i);
                break;
            }
            default: {
                ((PdfRendererPreV.Page) page).removePageAnnotation(i);
                break;
            }
        }
    }

    @Override
    public List getLinkContents() {
        switch (kind) {
            case 0: {
                List<PdfPageLinkContent> list =
                    ((PdfRenderer.Page) page).getLinkContents();
                return list;
            }
            default: {
                List<PdfPageLinkContent> list =
                    ((PdfRendererPreV.Page) page).getLinkContents();
                return list;
            }
        }
    }

    @Override
    public List getGotoLinks() {
        switch (kind) {
            case 0: {
                List<PdfPageGotoLinkContent> list =
                    ((PdfRenderer.Page) page).getGotoLinks();
                return list;
            }
            default: {
                List<PdfPageGotoLinkContent> list =
                    ((PdfRendererPreV.Page) page).getGotoLinks();
                return list;
            }
        }
    }

    @Override
    public List getFormWidgetInfos() {
        switch (kind) {
            case 0: {
                List<FormWidgetInfo> list =
                    ((PdfRenderer.Page) page).getFormWidgetInfos();
                return list;
            }
            default: {
                List<FormWidgetInfo> list =
                    ((PdfRendererPreV.Page) page).getFormWidgetInfos();
                return list;
            }
        }
    }

    @Override
    public boolean updatePageAnnotation(int i, PdfAnnotation pdfAnnotation) {
        switch (kind) {
            case 0: {
                return ((PdfRenderer.Page) page).updatePageAnnotation(i, pdfAnnotation);
            }
            default: {
                return ((PdfRendererPreV.Page) page).updatePageAnnotation(i, pdfAnnotation);
            }
        }
    }

    /**
     * Selects kind 1, which routes every call to the default branches. Width and height are
     * fetched from the page only here.
     */
    public PdfPageWrapper(PdfRendererPreV.Page v) {
        super();
        this.kind = 1;
        this.page = v;
        this.width = v.getWidth();
        this.height = v.getHeight();
    }

    /**
     * Selects kind 0, the case 0 branches that cast to PdfRenderer.Page.
     */
    public PdfPageWrapper(PdfRenderer.Page v) {
        super();
        this.kind = 0;
        this.page = v;
        this.height = v.getHeight();
        this.width = v.getWidth();
    }
}
