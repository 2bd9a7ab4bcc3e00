/*
 * Value holder pairing a continueAction flag with an int source; equality compares both fields.
 */
package unnamed;

public final class BindValueResult {
    public final boolean continueAction;
    public final int source;

    public BindValueResult(boolean continueAction, int source) {
        this.continueAction = continueAction;
        this.source = source;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BindValueResult)) {
            return false;
        }
        BindValueResult bindValueResult = (BindValueResult) obj;
        if (this.continueAction != bindValueResult.continueAction) {
            return false;
        }
        return this.source == bindValueResult.source;
    }

    /**
     * Uses both fields, so it agrees with equals: true with source 5 gives 1231 * 31 + 5 = 38166.
     */
    public final int hashCode() {
        return Integer.hashCode(this.source) + (Boolean.hashCode(this.continueAction) * 31);
    }

    public final String toString() {
        return "BindValueResult(continueAction=" + this.continueAction + ", source=" + this.source + ")";
    }
}
