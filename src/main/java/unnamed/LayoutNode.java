/*
 * Plain mutable holder for a ConstraintWidget and its chain data. widget, orientation and vertical
 * are fixed by the constructor. The side widgets, chain list and size, index, bias (0 at start)
 * and the dirty, measured, locked and resolved flags are left for other code to set.
 */
package unnamed;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public final class LayoutNode {
    public float bias = 0.0F;
    public ConstraintWidget centerSide;
    public int chainSize;
    public ArrayList chain;
    public ConstraintWidget topSide;
    public boolean dirty;
    public ConstraintWidget baseline;
    public int index;
    public final boolean vertical;
    public ConstraintWidget rightSide;
    public ConstraintWidget bottomSide;
    public boolean measured;
    public final int orientation;
    public boolean locked;
    public ConstraintWidget leftSide;
    public final ConstraintWidget widget;
    public boolean resolved;

    public LayoutNode(ConstraintWidget widget, int orientation, boolean vertical) {
        this.widget = widget;
        this.orientation = orientation;
        this.vertical = vertical;
    }
}
