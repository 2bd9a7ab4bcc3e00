/*
 * Declares a function type that takes five untyped arguments and returns an untyped result.
 */
package unnamed;

import kotlin.jvm.functions.Function5;

public interface FiveArgFunction extends Function5 {

    Object invoke(
            Object arg1,
            Object arg2,
            Object arg3,
            Object arg4,
            Object arg5
    );

}
