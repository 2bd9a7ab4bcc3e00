/*
 * Abstract runtime exception that carries the Fragment it refers to; getClass() rejects a null
 * fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class FragmentStateException extends RuntimeException {
    public final Fragment fragment;

    public FragmentStateException(Fragment fragment, String s) {
        super(s);
        fragment.getClass();
        this.fragment = fragment;
    }
}
