/*
 * Orders accessibility nodes by their on-screen bounds: top edge first, then left edge, then
 * bottom, then right. The left and right comparisons flip when rightToLeft is set, so nodes
 * further right come first. The two Rect fields are reused scratch space that every compare call
 * overwrites, so one comparator should serve one sort at a time.
 */
package unnamed;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Comparator;

/**
 * Compares two nodes based on bounds in screen and RTL status.
 */
public final class BoundsOrderComparator
    implements Comparator<AccessibilityNodeInfoCompat> {

    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();
    public final boolean rightToLeft;
    public final RecoveryDialogs owner;

    /**
     * @param rightToLeft true for right-to-left ordering
     */
    public BoundsOrderComparator(boolean rightToLeft, RecoveryDialogs owner) {
        this.rightToLeft = rightToLeft;
        this.owner = owner;
    }

    @Override
    public final int compare(AccessibilityNodeInfoCompat first, AccessibilityNodeInfoCompat second) {
        AccessibilityNodeInfo firstNode = first.unwrap();
        firstNode.getBoundsInScreen(firstBounds);
        AccessibilityNodeInfo secondNode = second.unwrap();
        secondNode.getBoundsInScreen(secondBounds);
        if (firstBounds.top < secondBounds.top) {
            return -1;
        }
        if (firstBounds.top > secondBounds.top) {
            return 1;
        }
        // Example with rightToLeft: for equal tops, with the first node's left at 0 and the
        // second's at 100, the result is 1, so the node at 100 sorts first.
        if (firstBounds.left < secondBounds.left) {
            return rightToLeft ? 1 : -1;
        }
        if (firstBounds.left > secondBounds.left) {
            return rightToLeft ? -1 : 1;
        }
        if (firstBounds.bottom < secondBounds.bottom) {
            return -1;
        }
        if (firstBounds.bottom > secondBounds.bottom) {
            return 1;
        }
        if (firstBounds.right < secondBounds.right) {
            return rightToLeft ? 1 : -1;
        }
        if (firstBounds.right > secondBounds.right) {
            return rightToLeft ? -1 : 1;
        }
        return 0;
    }
}
