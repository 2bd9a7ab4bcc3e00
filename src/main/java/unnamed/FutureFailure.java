/*
 * Wraps the throwable a future failed with. The static block eagerly builds one instance and
 * discards it.
 */
package unnamed;

public final class FutureFailure {
    public final Throwable cause;

    public FutureFailure(Throwable th) {
        // Reading the flag triggers FutureSupport's static initialization.
        boolean enabled = FutureSupport.ENABLED;
        // Throws NullPointerException on a null cause before anything is stored.
        th.getClass();
        this.cause = th;
    }

    static {
        new FutureFailure(new FutureException("Failure occurred while trying to finish a future.", 0));
    }
}
