/*
 * Wraps a throwable as a Result3 failure value, with equality, hash code and toString all taken
 * from that throwable, e.g. Failure(throwable=…).
 */
package unnamed;

public final class FailureResult implements Result3 {
    /**
     * Must not be null, since equals and hashCode call it directly.
     */
    public final Throwable throwable;

    public FailureResult(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FailureResult) {
                FailureResult failureResult = (FailureResult) other;
                if (throwable.equals(failureResult.throwable)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return throwable.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(throwable=" + throwable + ")";
    }
}
