/*
 * Builds three alternative constraint sets for one button and two views anchored to it, stored as
 * the top, bottom and center layouts. buildConstraints reads largeMargin, smallMargin and offset
 * when it runs, so the Context constructor loads these dimension resources first. The second
 * constructor and reset instead use the layout fields as ConstraintWidgetHolder references.
 * isEmojiPresentation then reads a tag through bottomLayout.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

public final class ConstraintLayoutBuilder {
    public Object bottomLayout;
    public Object centerLayout;
    public int largeMargin;
    public int offset;
    public final Object topLayout;
    public int smallMargin;

    public ConstraintLayoutBuilder(Context context) {
        int value = 1;
        // These three assignments must come before the buildConstraints calls below, because each
        // call reads the margins and the offset.
        largeMargin = context.getResources().getDimensionPixelSize(2131100446);
        this.smallMargin = context.getResources().getDimensionPixelSize(2131099749);
        this.offset = context.getResources().getDimensionPixelSize(2131099748);
        int layoutType = 0;
        // The builds run in the order 0, 2, then 1 (value). Order does not matter, because
        // buildConstraints changes no fields.
        this.topLayout = this.buildConstraints(layoutType);
        int layoutType2 = 2;
        this.bottomLayout = this.buildConstraints(layoutType2);
        this.centerLayout = this.buildConstraints(value);
    }

    /**
     * Restores largeMargin to 1 and offset to 0, and points bottomLayout back at topLayout. The
     * cast throws unless topLayout holds a ConstraintWidgetHolder, as the holder constructor sets
     * it.
     */
    public void reset() {
        this.largeMargin = 1;
        this.bottomLayout = (ConstraintWidgetHolder) this.topLayout;
        this.offset = 0;
    }

    public ConstraintSetBuilder buildConstraints(int layoutType) {
        // largeMargin is captured once and used as the gap between the button and both
        // neighbouring views in every layout type.
        int bottomMargin = largeMargin;
        ConstraintSetBuilder constraintSet = new ConstraintSetBuilder();
        int btnId = 2131231323;

        // All four sides are cleared first, so no connection from an earlier set survives into
        // this layout.
        constraintSet.clear(btnId, 3);
        constraintSet.clear(btnId, 4);
        constraintSet.clear(btnId, 6);
        constraintSet.clear(btnId, 7);

        constraintSet.setWidth(btnId, -2);
        constraintSet.setHeight(btnId, -2);

        int alignTo;
        // Only types 0, 1 and 2 add connections. Any other value leaves all three views cleared
        // and unconnected, because every switch below skips it as well.
        switch (layoutType) {
            case 0: {
                //top layout
                alignTo = 0;
                // The button links three of its sides to the same sides of target 0. The center
                // and bottom cases swap which third side is used.
                constraintSet.connect(btnId, 3, alignTo, 3);
                constraintSet.connect(btnId, 4, alignTo, 4);
                constraintSet.connect(btnId, 6, alignTo, 6);
                break;
            }
            case 1: {
                //center layout
                alignTo = 0;
                constraintSet.connect(btnId, 6, alignTo, 6);
                constraintSet.connect(btnId, 7, alignTo, 7);
                constraintSet.connect(btnId, 4, alignTo, 4);
                break;
            }
            case 2: {
                //bottom layout
                alignTo = 0;
                constraintSet.connect(btnId, 3, alignTo, 3);
                constraintSet.connect(btnId, 4, alignTo, 4);
                constraintSet.connect(btnId, 7, alignTo, 7);
                break;
            }
        }

        int transcriptViewId = 2131230897;
        int sideMargin = smallMargin;
        constraintSet.clear(transcriptViewId, 3);
        constraintSet.clear(transcriptViewId, 4);
        constraintSet.clear(transcriptViewId, 6);
        constraintSet.clear(transcriptViewId, 7);

        switch (layoutType) {
            case 2: {
                //bottom layout
                constraintSet.setWidth(transcriptViewId, -2);
                // In the side layouts, this view's margin is written straight onto the layout
                // object as smallMargin. The gap to the button goes through setMargin with
                // bottomMargin.
                constraintSet.getConstraint(transcriptViewId).layout.margin = sideMargin;
                constraintSet.getConstraint(transcriptViewId).layout.useMatchConstraints = true;

                // A height of 0 with top and bottom tied to the button's matching sides lets the
                // view's vertical extent follow the button.
                constraintSet.setHeight(transcriptViewId, 0);

                constraintSet.connect(transcriptViewId, 6, 0, 6);
                constraintSet.connect(transcriptViewId, 3, btnId, 3);
                constraintSet.connect(transcriptViewId, 4, btnId, 4);
                // The view's side 7 is chained to the button's side 6, with bottomMargin as the
                // gap. The top layout mirrors this with sides 6 and 7.
                constraintSet.connect(transcriptViewId, 7, btnId, 6);
                constraintSet.setMargin(transcriptViewId, 7, bottomMargin);
                break;
            }
            case 1: {
                //center layout
                constraintSet.setWidth(transcriptViewId, 0);

                constraintSet.setHeight(transcriptViewId, -2);
                constraintSet.getConstraint(transcriptViewId).layout.fillSpace = true;
                // Only the transcript view gets verticalOffset, and only in the center layout. The
                // title view below has no offset.
                constraintSet.getConstraint(transcriptViewId).layout.verticalOffset = offset;

                constraintSet.connect(transcriptViewId, 3, 0, 3);
                constraintSet.connect(transcriptViewId, 6, btnId, 6);
                constraintSet.connect(transcriptViewId, 7, btnId, 7);
                constraintSet.connect(transcriptViewId, 4, btnId, 3);
                constraintSet.setMargin(transcriptViewId, 4, bottomMargin);
                break;
            }
            case 0: {
                //top layout
                constraintSet.setWidth(transcriptViewId, -2);
                constraintSet.getConstraint(transcriptViewId).layout.margin = sideMargin;
                constraintSet.getConstraint(transcriptViewId).layout.useMatchConstraints = true;

                constraintSet.setHeight(transcriptViewId, 0);

                constraintSet.connect(transcriptViewId, 3, btnId, 3);
                constraintSet.connect(transcriptViewId, 4, btnId, 4);
                constraintSet.connect(transcriptViewId, 6, btnId, 7);
                constraintSet.connect(transcriptViewId, 7, 0, 7);

                constraintSet.setMargin(transcriptViewId, 6, bottomMargin);
                break;
            }
        }

        // The title view follows the same per-type pattern as the transcript view. It sets no
        // layout.margin in the side layouts and no verticalOffset in the center layout.
        int titleViewId = 2131230843;
        constraintSet.clear(titleViewId, 3);
        constraintSet.clear(titleViewId, 4);
        constraintSet.clear(titleViewId, 6);
        constraintSet.clear(titleViewId, 7);

        switch (layoutType) {
            case 0: {
                //top layout
                constraintSet.setWidth(titleViewId, -2);
                constraintSet.getConstraint(titleViewId).layout.useMatchConstraints = true;

                constraintSet.setHeight(titleViewId, 0);

                constraintSet.connect(titleViewId, 3, btnId, 3);
                constraintSet.connect(titleViewId, 4, btnId, 4);
                constraintSet.connect(titleViewId, 6, btnId, 7);
                constraintSet.connect(titleViewId, 7, 0, 7);
                constraintSet.setMargin(titleViewId, 6, bottomMargin);
                break;
            }
            case 1: {
                //center layout
                constraintSet.setWidth(titleViewId, 0);

                constraintSet.setHeight(titleViewId, -2);
                constraintSet.getConstraint(titleViewId).layout.fillSpace = true;

                constraintSet.connect(titleViewId, 3, 0, 3);
                constraintSet.connect(titleViewId, 6, btnId, 6);
                constraintSet.connect(titleViewId, 7, btnId, 7);
                constraintSet.connect(titleViewId, 4, btnId, 3);
                constraintSet.setMargin(titleViewId, 4, bottomMargin);
                break;
            }
            case 2: {
                //bottom layout
                constraintSet.setWidth(titleViewId, -2);
                constraintSet.getConstraint(titleViewId).layout.useMatchConstraints = true;

                constraintSet.setHeight(titleViewId, 0);

                constraintSet.connect(titleViewId, 3, btnId, 3);
                constraintSet.connect(titleViewId, 4, btnId, 4);
                constraintSet.connect(titleViewId, 6, 0, 6);
                constraintSet.connect(titleViewId, 7, btnId, 6);
                constraintSet.setMargin(titleViewId, 7, bottomMargin);
                break;
            }
        }
        return constraintSet;
    }

    public boolean isEmojiPresentation() {
        // readShort(6) returns a field offset, where 0 means the field is absent. A present field
        // with a nonzero byte at cursor plus that offset answers true. Otherwise the result
        // depends only on smallMargin.
        TagIterator tag = ((ConstraintWidgetHolder) this.bottomLayout).source.read();
        int varOutOffset = tag.readShort(6);
        if (varOutOffset != 0 && ((ByteBuffer) tag.collection).get(varOutOffset + tag.cursor) != 0) {
            return true;
        }
        // 65039 is U+FE0F, the emoji variation selector
        return smallMargin == 65039;
    }

    /**
     * The holder starts as both the top and bottom layout, with largeMargin at 1. smallMargin,
     * offset and centerLayout keep their default values here.
     */
    public ConstraintLayoutBuilder(ConstraintWidgetHolder holder) {
        largeMargin = 1;
        this.topLayout = holder;
        bottomLayout = holder;
    }
}
