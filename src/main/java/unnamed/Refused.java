/*
 * A Result2 case that carries the AuthEvent behind a refusal, with value-style equals, hashCode
 * and toString.
 */
package unnamed;

public final class Refused implements Result2 {
    public final AuthEvent failure;

    public Refused(AuthEvent failure) {
        this.failure = failure;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equality compares the failure by reference, so two Refused values match only when they
        // hold the same AuthEvent object.
        return other instanceof Refused &&
                this.failure == ((Refused) other).failure;
    }

    @Override
    public final int hashCode() {
        return failure.hashCode();
    }

    @Override
    public final String toString() {
        return "Refused(failure=" + failure + ")";
    }
}
