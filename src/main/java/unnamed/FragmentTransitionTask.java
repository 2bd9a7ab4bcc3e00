/*
 * Runnable that defers one call on a DialogFragment. An action of 0 resumes its postponed enter
 * transition; any other value calls callStartTransitionListener(false).
 */
package unnamed;

public final class FragmentTransitionTask implements Runnable {
    public final int action;
    public final androidx.fragment.app.DialogFragment fragment;

    public FragmentTransitionTask(androidx.fragment.app.DialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        androidx.fragment.app.DialogFragment fragment = this.fragment;
        switch (action) {
            case 0:
                fragment.startPostponedEnterTransition();
                return;
            default:
                fragment.callStartTransitionListener(false);
                return;
        }
    }
}
