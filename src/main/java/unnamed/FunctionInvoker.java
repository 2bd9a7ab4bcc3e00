/*
 * Calls something on a target object with varargs and returns the result as an Object.
 */
package unnamed;

public interface FunctionInvoker {
    Object invoke(Object object, Object... args);
}
