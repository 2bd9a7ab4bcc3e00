/*
 * Result state that carries the exception of a failed operation. Equality and hashing come from
 * the exception, so two results are equal only when their exceptions are.
 */
package unnamed;

public final class FailedResult implements ResultState {
    public final Exception error;

    public FailedResult(Exception exception) {
        this.error = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Throwable does not override equals, so in practice this compares exception identity.
        return (obj instanceof FailedResult) && this.error.equals(((FailedResult) obj).error);
    }

    @Override
    public final int hashCode() {
        return this.error.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(error=" + this.error + ")";
    }
}
