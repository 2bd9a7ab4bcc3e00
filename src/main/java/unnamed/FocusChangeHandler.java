/*
 * Reacts to focus changes on a view by picking one of five behaviours from the kind given at
 * construction, with target cast to the type that kind expects. Kinds 0 to 3 forward the change to
 * a clear-text icon delegate, hide the soft keyboard once no edit text in a group holds focus,
 * update an expandable controller's focus and collapse state, or redraw a crop handle. Any other
 * kind serves a PDF search view. When that view loses focus, flag 8 is applied through a
 * version-specific insets controller if an activity window is found, and otherwise the soft
 * keyboard is hidden. When it gains focus, a runnable is posted to the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.pdf.view.search.PdfSearchView;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final Object target;
    public final int kind;

    /**
     * The pairing of target and kind is unchecked: a target of the wrong type for its kind fails
     * with a ClassCastException in onFocusChange.
     */
    public FocusChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Window window;
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) obj;
                delegate.animateIcon(delegate.shouldShowIcon());
                return;
            case 1:
                EditText[] allEditTexts = (EditText[]) obj;
                // If any edit text in the group still has focus, focus only moved within the
                // group, so the keyboard is left alone.
                for (EditText editText : allEditTexts) {
                    if (editText.hasFocus()) {
                        return;
                    }
                }
                InputMethodManager imm = ColorResolver.getSystemService(v.getContext(), InputMethodManager.class);
                // The keyboard is hidden with flags 0 only when the service resolves; otherwise
                // nothing happens.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return;
                }
                return;
            case 2:
                ExpandableController controller = (ExpandableController) obj;
                controller.focused = hasFocus;
                controller.refreshState();
                // Losing focus also collapses the controller and clears its pending collapse flag;
                // gaining focus only refreshes its state.
                if (!hasFocus) {
                    controller.setExpanded(false);
                    controller.pendingCollapse = false;
                    return;
                }
                return;
            case 3:
                CropHandleView cropHandleView = (CropHandleView) obj;
                cropHandleView.invalidate();
                return;
            default:
                PdfSearchView searchView = (PdfSearchView) obj;
                int searchViewConstant = PdfSearchView.Q;
                if (!hasFocus) {
                    // Walk the wrapper chain to find the hosting activity.
                    Context context = v.getContext();
                    Activity activity;
                    while (true) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        } else if (context instanceof ContextWrapper) {
                            context = ((ContextWrapper) context).getBaseContext();
                        } else {
                            activity = null;
                            break;
                        }
                    }
                    // If the chain ends without an Activity, window stays null and control falls
                    // through to the InputMethodManager path below.
                    if (activity == null) {
                        window = null;
                    } else {
                        window = activity.getWindow();
                    }
                    if (window != null) {
                        ViewCompatHelper viewCompatHelper = new ViewCompatHelper(v);
                        int sdkInt = Build.VERSION.SDK_INT;
                        InsetsControllerCompat insetsControllerCompat;
                        // API 30 and up wraps the platform insets controller and stores the window
                        // on it; API 26 to 29 and older releases each use their own compat class.
                        if (sdkInt >= 30) {
                            InsetsControllerApi30 insetsControllerApi30 = new InsetsControllerApi30(window.getInsetsController(), viewCompatHelper);
                            insetsControllerCompat = insetsControllerApi30;
                            insetsControllerApi30.window = window;
                        } else {
                            insetsControllerCompat = sdkInt >= 26 ? new InsetsControllerApi26(window, viewCompatHelper) : new WindowInsetsHelper(window, viewCompatHelper);
                        }
                        insetsControllerCompat.applySystemBarFlags(8);
                        return;
                    }
                    // Fallback when no activity window exists: the input method service is looked
                    // up by name and used only if it really is an InputMethodManager.
                    Object systemService = v.getContext().getSystemService("input_method");
                    InputMethodManager imm2 = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                    if (imm2 != null) {
                        imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return;
                    }
                    return;
                }
                // Gaining focus defers the work with post, so the FocusRunnable runs only after
                // the current event has been handled.
                v.post(new FocusRunnable(searchView, v));
                return;
        }
    }
}
