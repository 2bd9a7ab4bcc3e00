/*
 * Accessibility helper whose extra-data hook adds nothing to the node info and returns; the
 * constructor only hands the holder to the base class.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeInfoExtraDelegate extends AccessibilityHelperBase {
    @Override
    public void addExtraDataToAccessibilityNodeInfo(int i, AccessibilityNodeInfo accessibilityNodeInfo, String str, Bundle bundle) {
        // only the presence of the wrapped provider is checked
        provider.getClass();
    }

    public NodeInfoExtraDelegate(TaggedHolder holder) {
        super(holder);
    }
}
