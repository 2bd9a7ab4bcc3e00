/*
 * A RankedItem whose rank is just the given priority.
 */
package unnamed;

public final class PriorityItem extends RankedItem {
    public PriorityItem(int priority) {
        super(priority);
    }
}
