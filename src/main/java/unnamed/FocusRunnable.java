/*
 * Runs one of four focus or soft-keyboard actions for a single view, picked by the kind given at
 * construction. Kind 0 requests focus and posts a new runnable of kind 3, so the keyboard request
 * runs on a later pass of the message queue. Kind 1 looks for the hosting Activity and asks its
 * window's insets controller to show the keyboard, falling back to InputMethodManager when no
 * window is found. Kind 2 and every other kind call showSoftInput directly.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.pdf.view.search.PdfSearchView;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final View view;

    @Override
    public final void run() {
        View view = this.view;
        switch (this.kind) {
            case 0:
                view.requestFocus();
                // The keyboard request is posted rather than called here, so it runs after the
                // current message finishes.
                view.post(new FocusRunnable(3, view));
                return;
            case 1:
                int i = PdfSearchView.Q;
                Context context = view.getContext();
                InputMethodManager inputMethodManager;
                Activity activity2;
                // Unwrap the context until an Activity is found.
                while (true) {
                    inputMethodManager = null;
                    if (context instanceof Activity) {
                        activity2 = (Activity) context;
                        break;
                    }
                    // A context that is neither an Activity nor a wrapper ends the search with no
                    // Activity, which leads to the InputMethodManager fallback.
                    if (!(context instanceof ContextWrapper)) {
                        activity2 = null;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                Window window;
                if (activity2 != null) {
                    window = activity2.getWindow();
                } else {
                    window = null;
                }
                if (window != null) {
                    ViewCompatHelper windowInsetsCompat = new ViewCompatHelper(view);
                    InsetsControllerBase insetsCompat;
                    // API 30 and later use the platform insets controller, 26 to 29 one compat
                    // helper and older versions another; each receives show(8).
                    if (Build.VERSION.SDK_INT >= 30) {
                        InsetsControllerApi30 insetsController30 = new InsetsControllerApi30(window.getInsetsController(), windowInsetsCompat);
                        insetsCompat = insetsController30;
                        insetsController30.window = window;
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        insetsCompat = new InsetsControllerApi26(window, windowInsetsCompat);
                    } else {
                        insetsCompat = new WindowInsetsHelper(window, windowInsetsCompat);
                    }
                    insetsCompat.show(8);
                    return;
                }
                Object systemService = view.getContext().getSystemService("input_method");
                // The instanceof check makes a missing or unexpected service end the case silently
                // instead of throwing.
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                }
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, 1);
                    return;
                }
                return;
            case 2:
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            default:
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                return;
        }
    }

    public FocusRunnable(int i, View view) {
        this.kind = i;
        this.view = view;
    }

    /**
     * The PdfSearchView argument is not kept; this always builds a kind 1 runnable.
     */
    public FocusRunnable(PdfSearchView pdfSearchView, View view) {
        this.kind = 1;
        this.view = view;
    }
}
