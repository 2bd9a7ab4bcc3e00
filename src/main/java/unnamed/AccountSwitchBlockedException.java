/*
 * IllegalStateException with a fixed message asking that a recording finish saving before an
 * account switch.
 */
package unnamed;

public final class AccountSwitchBlockedException extends IllegalStateException {
    public AccountSwitchBlockedException() {
        super("Finish saving the recording before switching accounts");
    }
}
