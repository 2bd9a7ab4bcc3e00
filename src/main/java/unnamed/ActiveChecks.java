/*
 * Checks and steps that coroutine code, camera code and hex parsing share under one name:
 * whether a coroutine is still active, its Job, the thread-local state that a coroutine context
 * installs while it runs (kotlinx.coroutines does the work), a display rotation in degrees, and a
 * hex digit's value, and the sync settings of a personal account's workspace. A runnable that
 * extends it supplies run.
 */
package unnamed;

import androidx.camera.core.impl.utils.CameraOrientationUtil;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.internal.ThreadContextKt;

import java.util.Objects;

import okio.ByteString;

public abstract class ActiveChecks implements Runnable {
    /** What updateThreadContext returns when the context installs no thread state. */
    public static final Object threadContextMarker = ThreadContextKt.NO_THREAD_ELEMENTS;

    public static final Object undefinedMarker = ThreadContextKt.NO_THREAD_ELEMENTS;

    /** Throws the coroutine's CancellationException once the Job of context is no longer active. */
    public static void ensureActive(CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    public static Job getJob(CoroutineContext context) {
        return JobKt.getJob(context);
    }

    /** The thread state that context installs, counted or listed, for updateThreadContext. */
    public static Object threadState(CoroutineContext context) {
        return ThreadContextKt.threadContextElements(context);
    }

    /** Installs the thread state of context on this thread and returns what restoreThreadContext puts back. */
    public static Object updateThreadContext(CoroutineContext context, Object state) {
        return ThreadContextKt.updateThreadContext(context, state);
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
        ThreadContextKt.restoreThreadContext(context, oldState);
    }

    public static int surfaceRotationToDegrees(int rotation) {
        return CameraOrientationUtil.surfaceRotationToDegrees(rotation);
    }

    /** The value of hex digit c (0-9, a-f, A-F); fails for any other character. */
    public static int hexValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    /**
     * The workspace of personal account userId (null: none signed in) in scope: its key is the
     * SHA-256, in hex, of the account's scoped id. It keeps the legacy paths when it is the global
     * account that owned the app's data from before workspaces, or when neither an account nor an
     * owner is known.
     */
    public static SyncSettings settingsFor(String userId, AccountScope scope, String legacyOwner) {
        String key = ByteString.encodeUtf8(scope.toScopedId(userId == null ? "" : userId)).sha256().hex();
        return new SyncSettings(key, scope == AccountScope.GLOBAL && Objects.equals(userId, legacyOwner), false);
    }
}
