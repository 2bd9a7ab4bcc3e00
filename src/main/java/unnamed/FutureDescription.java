/*
 * Describes a pending future by its completer's tag, for example tag=[upload]. When
 * completerRef.get() returns null, it returns a warning that the completer is gone.
 */
package unnamed;

public final class FutureDescription extends BuildConfig {
    public final WorkContinuationRef owner;

    public FutureDescription(WorkContinuationRef workContinuationRef) {
        this.owner = workContinuationRef;
    }

    @Override
    public final String describePending() {
        WorkTask task = (WorkTask) this.owner.completerRef.get();
        if (task == null) {
            return "Completer object has been garbage collected, future will fail soon";
        }
        return "tag=[" + task.tag + "]";
    }
}
