/*
 * Forwards the two int callbacks inherited from TaggedHolder to the AppCompatTextView's
 * access$1101 and access$1001 accessors, passing the value unchanged; tag 5 goes to the superclass
 * along with the view.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewAutoSizeCallback extends TaggedHolder {
    public final AppCompatTextView textView;

    public TextViewAutoSizeCallback(AppCompatTextView appCompatTextView) {
        super(appCompatTextView, 5);
        this.textView = appCompatTextView;
    }

    @Override
    public final void onPageSelected(int i) {
        AppCompatTextView.access$1101(this.textView, i);
    }

    @Override
    public final void onPageChanged(int i) {
        AppCompatTextView.access$1001(this.textView, i);
    }
}
