/*
 * A constraint widget acting as a guideline, a line with one anchor placed by a fixed offset from
 * the parent's start (leftMargin), from its end (rightMargin), or at a fraction of it (percent).
 * -1 marks a mode as unset, and applyConstraints uses the first one set, in that order, to add
 * equations to a LinearSystem. apply then reads the solved anchor position back into the widget's
 * position and size. Orientation 0 uses the top anchor and 1 the left anchor, and setOrientation
 * swaps the single anchor used everywhere. dirty marks a margin set directly with setAnchorMargin.
 */
package unnamed;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.SolverVariable;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public final class GuidelineHelper extends ConstraintWidget {
    /**
     * Set by setAnchorMargin and cleared once applyConstraints has used the anchor's final value.
     */
    public boolean dirty;
    public ConstraintAnchor anchor;
    public int leftMargin = -1;
    public int rightMargin = -1;
    public float percent = -1.0f;
    public int orientation = 0;

    public GuidelineHelper() {
        // Starts on the top anchor to match the default orientation 0. Every slot of anchorArray
        // points at this one anchor, so a lookup by any side resolves to it.
        ConstraintAnchor constraintAnchor = this.topAnchor;
        this.anchor = constraintAnchor;
        ArrayList arrayList = this.anchorList;
        arrayList.clear();
        arrayList.add(this.anchor);
        int length = this.anchorArray.length;
        for (int i = 0; i < length; i++) {
            this.anchorArray[i] = this.anchor;
        }
    }

    @Override
    public final boolean canResolve() {
        return true;
    }

    @Override
    public final boolean isDirty() {
        return this.dirty;
    }

    @Override
    public final boolean needsSolve() {
        return this.dirty;
    }

    @Override
    public final void applyConstraints(LinearSystem linearSystem, boolean z) {
        // Without a parent no constraints are added.
        ConstraintParent constraintParent = (ConstraintParent) this.parent;
        if (constraintParent == null) {
            return;
        }
        ConstraintAnchor anchor = constraintParent.getAnchor(2);
        ConstraintAnchor anchor2 = constraintParent.getAnchor(4);
        ConstraintWidget constraintWidget = this.parent;
        // z2 is true when the parent's dimension behavior on the relevant axis equals 2. It
        // enables the extra inequalities that keep the guideline between the parent's start and
        // end anchors.
        boolean z2 = constraintWidget != null && constraintWidget.dimensionBehaviors[0] == 2;
        if (this.orientation == 0) {
            // For orientation 0 the parent anchors 3 and 5 replace 2 and 4.
            anchor = constraintParent.getAnchor(3);
            anchor2 = constraintParent.getAnchor(5);
            ConstraintWidget constraintWidget2 = this.parent;
            z2 = constraintWidget2 != null && constraintWidget2.dimensionBehaviors[1] == 2;
        }
        // With a directly set margin and a final anchor value, the guideline variable is fixed to
        // that margin as a constant instead of being derived. Only the bounding inequalities are
        // added, and only the upper one for leftMargin. Clearing dirty sends the next pass down
        // the normal path.
        if (this.dirty && this.anchor.isFinalValue) {
            SolverVariable objectVariable = linearSystem.createObjectVariable(this.anchor);
            linearSystem.addConstant(objectVariable, this.anchor.getMargin());
            if (this.leftMargin != -1) {
                if (z2) {
                    linearSystem.addGreaterThan(linearSystem.createObjectVariable(anchor2), objectVariable, 0, 5);
                }
            } else if (this.rightMargin != -1 && z2) {
                SolverVariable objectVariable2 = linearSystem.createObjectVariable(anchor2);
                linearSystem.addGreaterThan(objectVariable, linearSystem.createObjectVariable(anchor), 0, 5);
                linearSystem.addGreaterThan(objectVariable2, objectVariable, 0, 5);
            }
            this.dirty = false;
            return;
        }
        int i = this.leftMargin;
        if (i != -1) {
            SolverVariable objectVariable3 = linearSystem.createObjectVariable(this.anchor);
            // Equality guide = start + leftMargin at strength 8, so leftMargin 16 places the
            // guideline 16 past the start.
            linearSystem.addEquality(objectVariable3, linearSystem.createObjectVariable(anchor), i, 8);
            if (z2) {
                linearSystem.addGreaterThan(linearSystem.createObjectVariable(anchor2), objectVariable3, 0, 5);
                return;
            }
            return;
        }
        int i2 = this.rightMargin;
        if (i2 != -1) {
            SolverVariable objectVariable4 = linearSystem.createObjectVariable(this.anchor);
            SolverVariable objectVariable5 = linearSystem.createObjectVariable(anchor2);
            // Equality guide = end - rightMargin, so rightMargin 16 places it 16 before the end.
            linearSystem.addEquality(objectVariable4, objectVariable5, -i2, 8);
            if (z2) {
                linearSystem.addGreaterThan(objectVariable4, linearSystem.createObjectVariable(anchor), 0, 5);
                linearSystem.addGreaterThan(objectVariable5, objectVariable4, 0, 5);
                return;
            }
            return;
        }
        if (this.percent != -1.0f) {
            SolverVariable objectVariable6 = linearSystem.createObjectVariable(this.anchor);
            SolverVariable objectVariable7 = linearSystem.createObjectVariable(anchor2);
            float f = this.percent;
            // The row weights the guideline by -1 and the end anchor by percent, tying the
            // guideline to percent times the end position; 0.5 with the end at 400 gives 200.
            LinearRow linearRowCreateRow = linearSystem.createRow();
            linearRowCreateRow.linkedVariables.setVariable(objectVariable6, -1.0f);
            linearRowCreateRow.linkedVariables.setVariable(objectVariable7, f);
            linearSystem.addConstraint(linearRowCreateRow);
        }
    }

    @Override
    public final void apply(LinearSystem linearSystem, boolean z) {
        if (this.parent == null) {
            return;
        }
        // Orientation 1 stores the solved position as x with height copied from the parent and
        // width 0; otherwise it becomes y with the parent's width and height 0.
        int anchorPosition = LinearSystem.getAnchorPosition(this.anchor);
        if (this.orientation == 1) {
            this.positionX = anchorPosition;
            this.positionY = 0;
            setHeight(this.parent.getHeight());
            setWidth(0);
        } else {
            this.positionX = 0;
            this.positionY = anchorPosition;
            setWidth(this.parent.getWidth());
            setHeight(0);
        }
    }

    @Override
    public final ConstraintAnchor getAnchor(int i) {
        // Only anchor types that match the orientation return the guideline's anchor: 1 and 3 for
        // orientation 1, 2 and 4 for orientation 0. Any other combination gives null.
        switch (HashUtils.toAnchorType(i)) {
            case 1:
            case 3:
                return this.orientation == 1 ? this.anchor : null;
            case 2:
            case 4:
                return this.orientation == 0 ? this.anchor : null;
            default:
                return null;
        }
    }

    public final void setAnchorMargin(int i) {
        this.anchor.setMargin(i);
        // Marks the guideline so the next applyConstraints takes the fixed-margin path.
        this.dirty = true;
    }

    public final void setOrientation(int i) {
        // Does nothing if the orientation is unchanged; otherwise rebuilds anchorList and
        // anchorArray around the left or top anchor.
        if (this.orientation != i) {
            this.orientation = i;
            ArrayList arrayList = this.anchorList;
            arrayList.clear();
            ConstraintAnchor constraintAnchor = this.orientation == 1 ? this.leftAnchor : this.topAnchor;
            this.anchor = constraintAnchor;
            arrayList.add(constraintAnchor);
            int length = this.anchorArray.length;
            for (int i2 = 0; i2 < length; i2++) {
                this.anchorArray[i2] = this.anchor;
            }
        }
    }
}
