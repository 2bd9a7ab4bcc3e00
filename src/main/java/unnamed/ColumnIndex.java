/*
 * Column lookups of the generated database code, the checks of the PDF viewer and window insets,
 * the image pipeline's initialised flag, and the overridable defaults of the emoji text helpers.
 */
package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;
import android.text.InputFilter;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

public class ColumnIndex {
    /** Set once the image pipeline has been started in this process. */
    public static boolean initialized;

    /** The index of the named result column; throws IllegalArgumentException when there is none. */
    public static int indexOf(SQLiteStatement statement, String name) {
        return SQLiteStatementUtil.getColumnIndexOrThrow(statement, name);
    }

    public static int columnIndex(SQLiteStatement statement, String name) {
        return SQLiteStatementUtil.getColumnIndexOrThrow(statement, name);
    }

    /** The platform PDF renderer that the PDF viewer needs: Android 15, or S extension 13. */
    public static boolean isPdfSupported() {
        return Build.VERSION.SDK_INT >= 35
                || (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 13);
    }

    public static boolean isNativeViewerEnabled() {
        return isPdfSupported();
    }

    /** Pads the view by the system bars, so that its content stays clear of them. */
    public static void applySystemBarsInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    public InputFilter[] getFilters(InputFilter[] filters) {
        return filters;
    }

    public InputFilter[] filterInputs(InputFilter[] filters) {
        return filters;
    }

    public boolean isEnabled() {
        return false;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setEnabledInternal(boolean enabled) {
    }

    public void onConfigChanged(boolean changed) {
    }
}
