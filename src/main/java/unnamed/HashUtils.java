/*
 * The hash steps of the app's hashCode methods, the text steps of messages that put a number
 * after a prefix, and one-pair JSON objects.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class HashUtils {
    private HashUtils() {
    }

    /** One step of a hashCode: (hash + text's hash, 0 for null) * multiplier. */
    public static int combine(int hash, int multiplier, String text) {
        return (hash + (text == null ? 0 : text.hashCode())) * multiplier;
    }

    public static int combine(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int combineHash(int hash, int multiplier, String text) {
        return combine(hash, multiplier, text);
    }

    public static int mixString(int hash, int multiplier, String text) {
        return combine(hash, multiplier, text);
    }

    /** One step of a hashCode for an int field: (hash + value) * multiplier. */
    public static int mixInt(int value, int hash, int multiplier) {
        return (hash + value) * multiplier;
    }

    public static int mixLong(long value, int hash, int multiplier) {
        return combine(value, hash, multiplier);
    }

    /** The prefix followed by the number. */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concatNumber(long value, String prefix) {
        return prefix + value;
    }

    public static String concatNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String formatWithPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(String first, Object second, String third) {
        return first + second + third;
    }

    public static String joinParts(String first, Object second, String third) {
        return first + second + third;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The anchor type number of a guideline's getAnchor, which the caller already passes as a number. */
    public static int toAnchorType(int type) {
        return type;
    }

    public static JSONObject jsonOf(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject singleJson(String key, Object value) {
        return jsonOf(key, value);
    }
}
