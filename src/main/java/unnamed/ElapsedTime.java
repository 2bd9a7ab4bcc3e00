/*
 * Mutable holder for a single long value, starting at zero.
 */
package unnamed;

public final class ElapsedTime {
	public long value;

	public ElapsedTime() {
	}
}
