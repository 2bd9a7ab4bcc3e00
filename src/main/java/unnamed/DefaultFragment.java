/*
 * Declares a final subclass of FragmentManager that adds no members of its own.
 */
package unnamed;

public final class DefaultFragment extends androidx.fragment.app.FragmentManager {
}
