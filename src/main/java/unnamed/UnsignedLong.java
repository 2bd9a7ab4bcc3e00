/*
 * Wraps a long whose 64 bits are read as an unsigned number. Ordering and decimal text both follow
 * that unsigned reading, while equality and hashing compare the raw bits.
 */
package unnamed;

public final class UnsignedLong implements Comparable {

    public final long value;

    public UnsignedLong(long l) {
        this.value = l;
    }

    @Override
    public final int compareTo(Object other) {
        long a = this.value;
        long b = ((UnsignedLong) other).value;

        // Flipping the sign bit lets signed comparison give unsigned order. 0 becomes the smallest
        // value and -1 (all ones) the largest, so -1 sorts above 1.
        long sa = a ^ 0x8000000000000000L;
        long sb = b ^ 0x8000000000000000L;

        return (sa < sb) ? -1 : (sa == sb) ? 0 : 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof UnsignedLong)) {
            return false;
        }
        return this.value == ((UnsignedLong) obj).value;
    }

    @Override
    public final int hashCode() {
        return ((Long) this.value).hashCode();
    }

    @Override
    public final String toString() {
        long l = this.value;
        if (l >= 0) {
            ListUtils.checkRadix(10);
            String string = Long.toString(l, 10);
            string.getClass();
            return string;
        }

        // Fast path for base 10 without BigInteger
        long quot = (l >>> 1) / 10L << 1;
        // Example for l = -1 (unsigned 18446744073709551615): quot = 1844674407370955160 and rem =
        // 15. The correction then gives quot 1844674407370955161 and rem 5, which concatenate to
        // the full number.
        long rem = l - quot * 10L;
        if (rem >= 10L) {
            rem -= 10L;
            quot++;
        }
        ListUtils.checkRadix(10);
        String string1 = Long.toString(quot, 10);
        string1.getClass();
        ListUtils.checkRadix(10);
        String string2 = Long.toString(rem, 10);
        string2.getClass();
        return string1.concat(string2);
    }
}
