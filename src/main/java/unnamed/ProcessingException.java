/*
 * Checked exception built either from a message or from a wrapped cause, with no state of its own.
 */
package unnamed;

public final class ProcessingException extends Exception {
    public ProcessingException(String str) {
        super(str);
    }

    public ProcessingException(Throwable th) {
        super(th);
    }
}
