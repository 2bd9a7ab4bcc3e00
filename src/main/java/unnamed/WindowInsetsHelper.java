/*
 * Changes a window's decor-view system UI visibility bits and window flags in response to type
 * masks and a boolean switch, and reports whether visibility bit 8192 is set. C and W walk the
 * same bit positions in opposite directions: C ORs visibility bits in, W masks them out, and both
 * pass type 8 on to the keyboard controller (hide and show).
 */
package unnamed;

import android.view.View;
import android.view.Window;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public class WindowInsetsHelper extends ol1 {
    public final SoftwareKeyboardControllerCompat callbacks;
    public final Window window;

    public WindowInsetsHelper(Window window, SoftwareKeyboardControllerCompat callbacks) {
        this.window = window;
        this.callbacks = callbacks;
    }

    /**
     * ORs into the current value, so bits that are already set stay set.
     */
    public final void addSystemUiFlags(int flags) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
    }

    @Override
    public final void C(int types) {
        // Tests each power of two from 1 to 256; only 1, 2 and 8 have an effect, and the rest are
        // ignored. Example: types = 3 adds visibility bit 4 and then bit 2.
        for (int type = 1; type <= 256; type <<= 1) {
            if ((types & type) != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type == 8) {
                            this.callbacks.hide();
                        }
                    } else {
                        addSystemUiFlags(2);
                    }
                } else {
                    addSystemUiFlags(4);
                }
            }
        }
    }

    @Override
    public final boolean E() {
        return (this.window.getDecorView().getSystemUiVisibility() & 8192) != 0;
    }

    /**
     * Enabling also changes two window flags, but disabling only clears visibility bit 8192 and
     * leaves those window flags as they were.
     */
    @Override
    public final void R(boolean enabled) {
        if (enabled) {
            Window window = this.window;
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            addSystemUiFlags(8192);
            return;
        }
        removeSystemUiFlags(8192);
    }

    /**
     * Example: a current value of 6 with flags 2 gives 6 & ~2 = 4.
     */
    public final void removeSystemUiFlags(int flags) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
    }

    @Override
    public final void W(int types) {
        for (int type = 1; type <= 256; type <<= 1) {
            if ((types & type) != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type == 8) {
                            this.callbacks.show();
                        }
                    } else {
                        removeSystemUiFlags(2);
                    }
                } else {
                    // For type 1, W also clears window flag 1024, which C never sets.
                    removeSystemUiFlags(4);
                    this.window.clearFlags(1024);
                }
            }
        }
    }

    @Override
    public final void T() {
        removeSystemUiFlags(2048);
        addSystemUiFlags(4096);
    }
}
