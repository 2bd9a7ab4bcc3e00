/*
 * Parses base-10 strings into Integer or Long, returning null instead of throwing on empty input,
 * a bare sign, a stray character or overflow. Both methods take an optional leading '+' or '-' and
 * then add digits into a negative accumulator, because the negative range reaches one further than
 * the positive range. Character.digit accepts any Unicode decimal digit, not just ASCII.
 */
package unnamed;

public abstract class NumberParser extends NumberConversions {
    /**
     * Unlike parseLong, there is no explicit null check; a null string throws on length().
     */
    public static Integer parseInt(String s) {
        DirectoryChecker.checkRadix(10);
        int length = s.length();
        if (length != 0) {
            int i3 = 0;
            char charAt = s.charAt(0);
            // smallest value the negated accumulator may reach
            int limit = -Integer.MAX_VALUE;
            int i;
            boolean negative;
            // Any first character below '0' must be a sign; other characters at or above '0' fail
            // later in Character.digit.
            if (Comparisons.compare(charAt, 48) < 0) {
                i = 1;
                if (length == 1) {
                    return null;
                }
                if (charAt != '+') {
                    if (charAt != '-') {
                        return null;
                    }
                    limit = Integer.MIN_VALUE;
                    negative = true;
                } else {
                    negative = false;
                }
            } else {
                negative = false;
                i = 0;
            }
            // digits are accumulated negatively; the first bound is the one for the largest radix
            int i4 = -59652323;
            while (i < length) {
                int digit = Character.digit((int) s.charAt(i), 10);
                if (digit < 0) {
                    return null;
                }
                // The looser bound is tightened once to limit / 10, e.g. -214748364 for a positive
                // number; going below it again means overflow.
                if (i3 < i4) {
                    if (i4 != -59652323) {
                        return null;
                    }
                    i4 = limit / 10;
                    if (i3 < i4) {
                        return null;
                    }
                }
                int i5 = i3 * 10;
                // e.g. "2147483648": after nine digits the accumulator is -214748364, times 10 is
                // -2147483640, which is below -2147483647 + 8, so the result is null; with a
                // leading '-' the limit is MIN_VALUE and -2147483648 is returned.
                if (i5 < limit + digit) {
                    return null;
                }
                i3 = i5 - digit;
                i++;
            }
            if (negative) {
                return Integer.valueOf(i3);
            }
            // Negating is safe here because a positive result was kept at or above -MAX_VALUE.
            return Integer.valueOf(-i3);
        }
        return null;
    }

    public static Long parseLong(String str) {
        str.getClass();
        DirectoryChecker.checkRadix(10);
        int length = str.length();
        if (length != 0) {
            int i = 0;
            char charAt = str.charAt(0);
            // smallest value the negated accumulator may reach
            long limit = -Long.MAX_VALUE;
            boolean negative;
            if (Comparisons.compare(charAt, 48) < 0) {
                // Set early and cleared again for '+', so it ends true only for '-'.
                negative = true;
                if (length == 1) {
                    return null;
                }
                if (charAt != '+') {
                    if (charAt != '-') {
                        return null;
                    }
                    limit = Long.MIN_VALUE;
                    i = 1;
                } else {
                    negative = false;
                    i = 1;
                }
            } else {
                negative = false;
            }
            long j = 0;
            // digits are accumulated negatively; the first bound is the one for the largest radix
            long j2 = -256204778801521550L;
            while (i < length) {
                int digit = Character.digit((int) str.charAt(i), 10);
                if (digit < 0) {
                    return null;
                }
                if (j < j2) {
                    if (j2 != -256204778801521550L) {
                        return null;
                    }
                    j2 = limit / 10;
                    if (j < j2) {
                        return null;
                    }
                }
                long j3 = j * 10;
                long j4 = digit;
                // Same overflow test as parseInt: accumulator times 10 must not fall below limit
                // plus the digit.
                if (j3 < limit + j4) {
                    return null;
                }
                j = j3 - j4;
                i++;
            }
            if (negative) {
                return Long.valueOf(j);
            }
            return Long.valueOf(-j);
        }
        return null;
    }
}
