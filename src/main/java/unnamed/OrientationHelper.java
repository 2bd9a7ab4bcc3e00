/*
 * Abstract base that declares axis-wise measurements of views, padded bounds, child offsetting,
 * connection lifecycle hooks and transition creation for subclasses to supply. Its three
 * constructors fill the shared fields differently, and createHelper picks a concrete helper by
 * orientation.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {

  /**
   * Held as Object because the constructors store a layout manager, a HelperOwner or a String
   * here.
   */
  public final Object layoutManager;
  /**
   * Starts as Integer.MIN_VALUE in the layout manager constructor and 0 in the owner constructor;
   * the first constructor takes it from the caller.
   */
  public int cachedSize;
  public final Object tmpRect;

  public OrientationHelper(int cachedSize, String layoutManager, String tmpRect) {
    this.cachedSize = cachedSize;
    this.layoutManager = layoutManager;
    this.tmpRect = tmpRect;
  }

  public OrientationHelper(RecyclerView.LayoutManager layoutManager) {
    cachedSize = Integer.MIN_VALUE;
    tmpRect = new Rect();
    this.layoutManager = layoutManager;
  }

  public OrientationHelper(HelperOwner owner) {
    cachedSize = 0;
    tmpRect = new OwnerState();
    this.layoutManager = owner;
  }

  /**
   * Both orientation 0 and 1 build a VerticalOrientationHelper with the orientation passed on; any
   * other value goes to Errors.fail, and null is returned if that call returns.
   */
  public static OrientationHelper createHelper(RecyclerView.LayoutManager lm, int orientation) {
    switch (orientation) {
      case 1:
        return new VerticalOrientationHelper(lm, 1);
      case 0:
        return new VerticalOrientationHelper(lm, 0);
    }
    Errors.fail("invalid orientation");
    return null;
  }

  public abstract int getDecoratedStart(View view);

  public abstract int getDecoratedEnd(View view);

  public abstract int getDecoratedMeasurement(View view);

  public abstract int getDecoratedMeasurementInOther(View view);

  public abstract int getTotalSpace();

  public abstract int getStartAfterPadding();

  public abstract int getEndAfterPadding();

  public abstract int getTransformedEndWithDecoration(View view);

  public abstract int getTransformedStartWithDecoration(View view);

  public abstract void offsetChildren(int amount);

  public abstract int getStartPadding();

  public abstract int getEndPadding();

  public abstract int getMode();

  public abstract int getModeInOther();

  public abstract void unregisterConnection(Connection androidConnection);

  public abstract void registerConnection(Connection androidConnection);

  public abstract void onConnectionStarted(Connection criterionGroup);
  public abstract void onConnectionStopped(Connection criterionGroup);
  public abstract void onConnectionPaused(Connection criterionGroup);
  public abstract void onConnectionResumed(Connection criterionGroup);

  public abstract TransitionDelegate createTransitionDelegate(Connection criterionGroup);

}
