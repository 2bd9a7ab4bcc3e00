/*
 * Base for layout widgets that own a growable child array, of which only the first mWidgetsCount
 * slots are live.
 */
package unnamed;

import java.util.ArrayList;

public abstract class CompositeNode extends LayoutWidget {
    public LayoutWidget[] mWidgets;
    public int mWidgetsCount = 0;

    /**
     * The first pass adds each live child to group once, using a contains check. Only then does
     * the second pass run DependencyCollector over each child with the same i and list, so every
     * child is already in the group before any collection.
     */
    public final void addChildren(int i, WidgetSet group, ArrayList arrayList) {
        for (int i2 = 0; i2 < this.mWidgetsCount; i2++) {
            LayoutWidget widget = this.mWidgets[i2];
            if (!group.widgets.contains(widget)) {
                group.widgets.add(widget);
            }
        }
        for (int i3 = 0; i3 < this.mWidgetsCount; i3++) {
            DependencyCollector.collect(this.mWidgets[i3], i, arrayList, group);
        }
    }

    public void release() {
    }

    public CompositeNode() {
        // Starts with room for four children while mWidgetsCount is zero.
        this.mWidgets = new LayoutWidget[4];
    }
}
