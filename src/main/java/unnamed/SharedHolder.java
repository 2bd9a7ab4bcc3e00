/*
 * Wraps one immutable int, next to a single shared ValueBox built around a fresh Object.
 */
package unnamed;

public final class SharedHolder {

    public static final ValueBox defaultValue = new ValueBox(new Object());

    public final int value;

    public SharedHolder(int i) {
        this.value = i;
    }

}
