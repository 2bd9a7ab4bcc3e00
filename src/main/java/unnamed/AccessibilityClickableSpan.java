/*
 * Stands in for a clickable span in accessibility text. A click performs the stored action on the
 * owner's node info and passes the original span's id in a Bundle under
 * ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int mAction;
    public final int mOriginalClickableSpanId;
    public final AccessibilityNodeInfoCompat mOwner;

    public AccessibilityClickableSpan(int originalClickableSpanId, AccessibilityNodeInfoCompat info, int action) {
        mOriginalClickableSpanId = originalClickableSpanId;
        mOwner = info;
        mAction = action;
    }

    @Override
    public final void onClick(View view) {
        Bundle arguments = new Bundle();
        arguments.putInt(
                "ACCESSIBILITY_CLICKABLE_SPAN_ID",
                mOriginalClickableSpanId);
        mOwner.unwrap().performAction(mAction, arguments);
    }
}
