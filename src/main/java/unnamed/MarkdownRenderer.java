/*
 * Renders the update dialog's markdown release notes, and a note card's preview (render), as styled
 * text: commonmark turns the markdown into HTML, and HtmlCompat turns that into spans. Written
 * from its callers (UpdateDialogPresenter, NoteItemListBuilder).
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;

import androidx.core.text.HtmlCompat;

import kotlin.text.StringsKt;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public final class MarkdownRenderer implements UnaryCallback {
    public final Context context;
    public final int kind;

    public MarkdownRenderer(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object markdown) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(String.valueOf(markdown)));
        // Compact mode keeps one line break between blocks; the trailing break is trimmed.
        return StringsKt.trim(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    public SpannableStringBuilder render(String markdown) {
        return new SpannableStringBuilder((CharSequence) invoke(markdown));
    }
}
