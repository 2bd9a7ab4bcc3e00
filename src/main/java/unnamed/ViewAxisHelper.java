/*
 * Gives one axis of a layout: decorated start and end edges of a child, the start and end bounds
 * inside the padding, and the child at an index.
 */
package unnamed;

import android.view.View;

public interface ViewAxisHelper {
    int getDecoratedStart(View view);

    int getStartAfterPadding();

    int getEndAfterPadding();

    View getChildAt(int index);

    int getDecoratedEnd(View view);
}
