/*
 * No-argument function object for System.currentTimeMillis, with CURRENT_TIME as the shared
 * instance; each invoke reads the clock afresh and returns it boxed as a Long.
 */
package unnamed;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMillisFunction2 extends FunctionReferenceImpl implements Action0 {
    public static final CurrentTimeMillisFunction2 CURRENT_TIME = new CurrentTimeMillisFunction2(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisFunction2(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
