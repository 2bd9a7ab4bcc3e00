/*
 * Runnable that performs one PdfView step, chosen by taskType. Value 0 calls A(), and 1 asks the
 * input method manager to show the soft keyboard for the view held in O0. Any other value checks
 * o0 instead.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import androidx.pdf.view.PdfView;

import java.util.Iterator;

public final class PdfViewTask implements Runnable {
    public final int taskType;
    public final PdfView pdfView;

    public PdfViewTask(PdfView pdfView, int i) {
        this.taskType = i;
        this.pdfView = pdfView;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                this.pdfView.A();
                return;
            case 1:
                Object systemService = this.pdfView.getContext().getSystemService("input_method");
                systemService.getClass();
                InputMethodManager inputMethodManager = (InputMethodManager) systemService;
                InputState inputState = this.pdfView.O0;
                // A null O0 still reaches showSoftInput, with a null view; 0 passes no flags.
                inputMethodManager.showSoftInput(inputState != null ? inputState.view : null, 0);
                return;
            default:
                Iterator it = this.pdfView.o0.iterator();
                if (it.hasNext()) {
                    // Any element in o0 leads to a throw; an empty o0 returns without effect.
                    throw FormatHelper.checkNoRemaining(it);
                }
                return;
        }
    }
}
