/*
 * Holds one shared three-argument function, DefaultDispatcher.INSTANCE, which is passed to
 * checkFunctionArity with 3 when the class initializes.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

public abstract class DefaultHolder {
    public static final Function3 DEFAULT;

    static {
        DefaultDispatcher defaultDispatcher = DefaultDispatcher.INSTANCE;
        QrCodeHelper.checkFunctionArity(3, defaultDispatcher);
        DEFAULT = defaultDispatcher;
    }
}
