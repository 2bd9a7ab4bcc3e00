/*
 * Helpers of library-style code in the app: rounding, trace section names and the cached
 * reflection handles of hidden platform members (Trace.asyncTraceEnd, View.mViewFlags), the
 * equality and text of reflected generic types, replacing a file by a fully written copy, and a
 * future that is already done. View helpers extend it to share the cached handles; it sets a view's
 * transition alpha.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

import kotlin.math.MathKt;

public class MathUtils2 {
    /** Trace.TRACE_TAG_APP, the tag of app trace sections. */
    public static long traceTag = 1L << 12;
    public static Method asyncTraceEndMethod;
    public static Field viewFlagsField;
    public static boolean viewFlagsFieldFetched;

    private static final int MAX_TRACE_LABEL_LENGTH = 127;

    public MathUtils2() {
    }

    public static int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }

    public static int round(float value) {
        return MathKt.roundToInt(value);
    }

    public static String identityHash(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    /** A trace section name cut to the 127 characters that tracing accepts. */
    public static String sanitizeTraceName(String name) {
        return name.length() <= MAX_TRACE_LABEL_LENGTH ? name : name.substring(0, MAX_TRACE_LABEL_LENGTH);
    }

    /** A failure of the called method itself is rethrown; a failed lookup is only logged. */
    public static void handleReflectionError(Exception e, String methodName) {
        if (e instanceof InvocationTargetException) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
        Log.v("Trace", "Unable to call " + methodName + " via reflection", e);
    }

    public static void checkNotPrimitive(Type type) {
        if (type instanceof Class && ((Class<?>) type).isPrimitive()) {
            throw new IllegalArgumentException("Primitive type argument: " + type);
        }
    }

    public static boolean typesEqual(ParameterizedType first, ParameterizedType second) {
        return Objects.equals(first.getOwnerType(), second.getOwnerType())
                && first.getRawType().equals(second.getRawType())
                && Arrays.equals(first.getActualTypeArguments(), second.getActualTypeArguments());
    }

    public static String typeToString(Type type) {
        return type instanceof Class ? ((Class<?>) type).getName() : type.toString();
    }

    /** The file beside target that a new content is written to before it replaces target. */
    public static File tempFileFor(File target) {
        return new File(target.getParentFile(), target.getName() + ".tmp");
    }

    /** Moves temp over target; returns target, or null when the move failed. */
    public static File replaceFile(File temp, File target) {
        return temp.renameTo(target) ? target : null;
    }

    public static <V> ListenableFuture<V> completedFuture(V value) {
        return Futures.immediateFuture(value);
    }

    /** The alpha that transitions apply on top of the view's own alpha (1 when none runs). */
    public void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }
}
