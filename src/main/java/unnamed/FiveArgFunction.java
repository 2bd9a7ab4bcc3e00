/*
 * Declares a function type that takes five untyped arguments and returns an untyped result.
 */
package unnamed;

public interface FiveArgFunction extends SuspendFunction4Base {

    Object invoke(
            Object arg1,
            Object arg2,
            Object arg3,
            Object arg4,
            Object arg5
    );

}
