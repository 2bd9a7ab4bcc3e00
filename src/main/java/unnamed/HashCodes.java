/*
 * Steps of a data class's hash code: add a field's hash to the running value, then multiply by
 * the factor (31), as the Kotlin compiler writes hashCode.
 */
package unnamed;

public final class HashCodes {
    private HashCodes() {
    }

    public static int mixInt(int value, int hash, int factor) {
        return (hash + value) * factor;
    }

    public static int mixString(int hash, int factor, String value) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }
}
