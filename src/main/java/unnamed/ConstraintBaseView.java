/*
 * Abstract ConstraintLayout base that also implements ConstraintHost, built with a null context
 * and attribute set.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ConstraintBaseView extends ConstraintLayout implements ConstraintHost {
    public static final int initialState = 0;

    protected ConstraintBaseView() {
        super(null, null);
    }
}
