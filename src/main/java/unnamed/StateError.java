/*
 * Holds an error code and an optional cause, and compares by both. Two null causes count as equal.
 */
package unnamed;

public final class StateError {
    public final int code;
    public final Throwable cause;

    public StateError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof StateError) {
            StateError stateError = (StateError) obj;
            if (this.code == stateError.code) {
                Throwable otherCause = stateError.cause;
                Throwable ownCause = this.cause;
                if (ownCause != null ? ownCause.equals(otherCause) : otherCause == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.code;
        Throwable th = this.cause;
        // Mixes the code with the constant 1000003 and XORs in the cause's hash, using 0 for a
        // null cause. For example, code 0 with no cause gives 1000003 times 1000003, which
        // overflows int and wraps around.
        return (th == null ? 0 : th.hashCode()) ^ ((i ^ 1000003) * 1000003);
    }

    @Override
    public final String toString() {
        return "StateError{code=" + this.code + ", cause=" + this.cause + "}";
    }
}
