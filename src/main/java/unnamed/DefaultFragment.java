/*
 * Declares a final subclass of y that adds no members of its own.
 */
package unnamed;

public final class DefaultFragment extends androidx.fragment.app.y {
}
