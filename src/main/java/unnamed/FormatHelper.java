/*
 * Text and value builders the app calls: string concatenation and the StringBuilder steps of
 * toString methods, small JSON objects from key-value pairs, the hash steps of hashCode methods,
 * and linear interpolation.
 */
package unnamed;

import androidx.work.WorkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class FormatHelper {
    private FormatHelper() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(Object first, Object second) {
        return concat(first, second);
    }

    public static String format(Object first, Object second, Object third) {
        return concat(first, second, third);
    }

    public static StringBuilder format(Object first, Object second, Object third, Object fourth, Object fifth) {
        return startBuilder(first, second, third, fourth, fifth);
    }

    /** A builder that holds the five parts in order, for the caller to append more. */
    public static StringBuilder startBuilder(Object first, Object second, Object third, Object fourth, Object fifth) {
        StringBuilder builder = new StringBuilder();
        builder.append(first).append(second).append(third).append(fourth).append(fifth);
        return builder;
    }

    public static StringBuilder appendParts(StringBuilder builder, Object first, Object second, Object third, Object fourth) {
        return builder.append(first).append(second).append(third).append(fourth);
    }

    /** Appends value and end, and returns the whole text. */
    public static String finish(StringBuilder builder, Object value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String finishBuilder(StringBuilder builder, Object value, String end) {
        return finish(builder, value, end);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String end) {
        return finish(builder, value, end);
    }

    public static String append(StringBuilder builder, Object first, Object second) {
        return builder.append(first).append(second).toString();
    }

    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** A JSON object of the key-value pairs, in order. */
    public static JSONObject jsonOf(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static JSONObject jsonObjectOf(Object... keysAndValues) {
        return jsonOf(keysAndValues);
    }

    public static JSONObject of(Object... keysAndValues) {
        return jsonOf(keysAndValues);
    }

    /** One step of a hashCode: (hash + value's hash) * multiplier. */
    public static int combineLong(long value, int hash, int multiplier) {
        return (Long.hashCode(value) + hash) * multiplier;
    }

    public static int combineLongHash(long value, int hash, int multiplier) {
        return combineLong(value, hash, multiplier);
    }

    public static int combineBoolean(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** The value at fraction of the way from start to end. */
    public static float interpolate(float end, float start, float fraction, float base) {
        return (end - start) * fraction + base;
    }

    public static boolean isFinished(WorkInfo.State state) {
        return state.isFinished();
    }
}
