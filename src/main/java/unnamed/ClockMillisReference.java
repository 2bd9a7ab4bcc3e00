/*
 * Wraps System.currentTimeMillis as a callable reference; the shared currentTimeSource instance
 * returns the current wall-clock time in milliseconds, boxed, on every invoke.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function0;
public final class ClockMillisReference extends FunctionReferenceImpl implements Function0 {
    public static final ClockMillisReference currentTimeSource = new ClockMillisReference(0, System.class,
            "currentTimeMillis", "currentTimeMillis()J", 0);

    public ClockMillisReference(int i, Class owner, String name, String signature, int flags) {
        super(i, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }
}
