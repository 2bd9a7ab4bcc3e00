/*
 * Sortable entry ordered by major, then by minor.
 */
package unnamed;

public final class OrderedItem implements Comparable {
    public final int major;
    public final int minor;
    public final String name;
    public final String label;

    public OrderedItem(String name, int priority, int order, String label) {
        this.major = priority;
        this.minor = order;
        this.name = name;
        this.label = label;
    }

    /**
     * Compares by the difference in major first and falls back to minor. For example, (1,5)
     * against (1,3) gives 0 and then 2, so the first item sorts after the second.
     */
    @Override
    public final int compareTo(Object item) {
        final OrderedItem other = (OrderedItem) item;
        int cmp = this.major - other.major;
        if (cmp != 0) return cmp;
        return this.minor - other.minor;
    }
}
