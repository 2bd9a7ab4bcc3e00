/*
 * Exception type with no state of its own; its three constructors forward a message, a cause, or
 * both to BaseException.
 */
package unnamed;

public final class AppException extends BaseException {
    private static final long serialVersionUID = 1;

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
