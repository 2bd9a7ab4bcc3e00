/*
 * Static forwarders to TextView, PrecomputedText and ICU methods, each passing its arguments
 * straight to one platform call.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextCompat {

    public static void setBaselineTopHeight(TextView textView, int i) {
        textView.setFirstBaselineToTopHeight(i);
    }

    public static PrecomputedText.Params getMetricsParams(TextView textView) {
        return textView.getTextMetricsParams();
    }

    public static CharSequence toCharSequence(PrecomputedText precomputedText) {
        // PrecomputedText implements Spannable, so this cast always succeeds.
        return (CharSequence) precomputedText;
    }

    public static String[] getDigits(DecimalFormatSymbols decimalFormatSymbols) {
        return decimalFormatSymbols.getDigitStrings();
    }
}
