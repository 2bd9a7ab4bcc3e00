/*
 * Compares Comparable values in natural order for type 0 and in reverse order for any other type.
 * The two shared instances are what reversed() swaps between.
 */
package unnamed;

import java.util.Comparator;

public final class OrderedComparator implements Comparator {
    public static final OrderedComparator NATURAL_ORDER = new OrderedComparator(0);
    public static final OrderedComparator REVERSE_ORDER = new OrderedComparator(1);
    public final int type;

    public OrderedComparator(int i) {
        this.type = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                Comparable comparable = (Comparable) obj;
                Comparable comparable2 = (Comparable) obj2;
                // getClass() makes a null argument throw a NullPointerException rather than being
                // ordered.
                comparable.getClass();
                comparable2.getClass();
                return comparable.compareTo(comparable2);
            default:
                Comparable comparable3 = (Comparable) obj;
                Comparable comparable4 = (Comparable) obj2;
                comparable3.getClass();
                comparable4.getClass();
                // Reverse order swaps the operands: compare(1, 2) is positive here but negative in
                // natural order.
                return comparable4.compareTo(comparable3);
        }
    }

    @Override
    public final Comparator reversed() {
        switch (this.type) {
            case 0:
                return REVERSE_ORDER;
            default:
                return NATURAL_ORDER;
        }
    }
}
