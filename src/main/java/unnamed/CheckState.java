/*
 * Mutable holder of one int value and three boolean flags.
 */
package unnamed;

public final class CheckState {

    public int value;

    public boolean firstFlag;

    public boolean secondFlag;

    public boolean thirdFlag;
}
