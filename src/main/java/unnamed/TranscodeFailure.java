/*
 * An immutable pair of a transcode error and whether it may be retried, compared by value over
 * both fields.
 */
package unnamed;

public final class TranscodeFailure implements TranscodeResult {
    public final Throwable throwable;
    public final boolean retryable;

    public TranscodeFailure(Throwable throwable, boolean retryable) {
        this.throwable = throwable;
        this.retryable = retryable;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TranscodeFailure)) {
            return false;
        }
        TranscodeFailure failure = (TranscodeFailure) other;
        // throwable must not be null, because equals and hashCode call its methods directly.
        // Throwable keeps identity equality, so two failures match only when they hold the same
        // exception object.
        return throwable.equals(failure.throwable) && retryable == failure.retryable;
    }

    @Override
    public final int hashCode() {
        return 31 * throwable.hashCode() + Boolean.hashCode(retryable);
    }

    @Override
    public final String toString() {
        return "TranscodeFailure(throwable=" + throwable + ", retryable=" + retryable + ")";
    }
}
