/*
 * Static helpers that sort a list in place, by natural order or by a comparator, and skip the call
 * when the list has fewer than two elements.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ListSorter extends CollectionsBase {
    public static void sortList(List list) {
        if (list.size() > 1) {
            Collections.sort(list);
        }
    }

    public static void sortListWith(List list, Comparator comparator) {
        if (list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }
}
