/*
 * Creates a CoroutineSession and rewraps a ProcessingException from its constructor as a
 * SessionException; other exceptions pass through unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;

public final class CoroutineSessionFactory {
    public static CoroutineSession create(Context context, Object captureCallback, LinkedHashSet targets) throws SessionException {
        try {
            return new CoroutineSession(context, captureCallback, targets);
        } catch (ProcessingException e) {
            throw new SessionException(e);
        }
    }
}
