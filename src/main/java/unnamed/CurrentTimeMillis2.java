/*
 * Function-reference object for System.currentTimeMillis with no parameters; invoke calls it
 * directly and returns the milliseconds boxed as a Long.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function0;
public final class CurrentTimeMillis2
        extends FunctionReferenceImpl implements Function0 {

    /**
     * A shared instance; arity 0 matches the zero-argument invoke.
     */
    public static final CurrentTimeMillis2 CURRENT_TIME_MILLIS
            = new CurrentTimeMillis2(
            0,
            System.class,
            "currentTimeMillis",
            "currentTimeMillis()J",
            0
    );

    public CurrentTimeMillis2(
            int arity,
            Class<?> ownerClass,
            String functionName,
            String signature,
            int referenceKind
    ) {
        super(
                arity,
                ownerClass,
                functionName,
                signature,
                referenceKind
        );
    }

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }
}
