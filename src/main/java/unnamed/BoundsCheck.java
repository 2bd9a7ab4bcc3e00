/*
 * Tests start and end against minX and minY using a mask of four 3-bit groups. Each group lists
 * the allowed outcomes: greater is 1, equal is 2, less is 4. A group of all zeros skips its test,
 * and any disallowed outcome returns false.
 */
package unnamed;

public final class BoundsCheck {
    public int mask;
    public int minX;
    public int minY;
    public int start;
    public int end;

    public final boolean satisfiesBounds() {
        if ((mask & 7) != 0) { // 0000 0000 0111
            // For example, mask 0x3 accepts start at or above minX: start 5 with minX 5 gives v 2,
            // and 2 & 3 is nonzero.
            int v = start > minX ? 1 : (start == minX ? 2 : 4);
            if ((mask & v) == 0) return false;
        }
        if ((mask & 0x70) != 0) { // 0000 0111 0000
            int v = start > minY ? 1 : (start == minY ? 2 : 4);
            if ((mask & (v << 4)) == 0) return false;
        }
        if ((mask & 0x700) != 0) { // 0111 0000 0000
            int v = end > minX ? 1 : (end == minX ? 2 : 4);
            if ((mask & (v << 8)) == 0) return false;
        }
        if ((mask & 0x7000) != 0) { // 0111 0000 0000 0000
            int v = end > minY ? 1 : (end == minY ? 2 : 4);
            if ((mask & (v << 12)) == 0) return false;
        }
        return true;
    }
}
