/*
 * Always throws IllegalStateException when invoked, as the default for a worker that gives no
 * foreground info.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExpeditedRequestDefault extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
    }

    public ExpeditedRequestDefault(int arity) {
        super(arity);
    }
}
