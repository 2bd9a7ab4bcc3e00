/*
 * Failed results as ResultUtils reads them, under the name that these callers use.
 */
package unnamed;

public final class Results {
    private Results() {
    }

    public static void throwOnFailure(Object result) {
        ResultUtils.throwOnFailure(result);
    }

    public static Throwable exceptionOrNull(Object result) {
        return ResultUtils.exceptionOrNull(result);
    }
}
