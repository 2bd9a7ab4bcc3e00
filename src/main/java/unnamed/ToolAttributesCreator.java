/*
 * Parcelable creator that rebuilds ToolAttributes from two ints followed by a PaletteItem. They
 * are read in that order, which must match the order in which they were written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.pdf.view.annotation.colorpalette.model.PaletteItem;
import androidx.pdf.view.annotation.state.ToolAttributes;

public final class ToolAttributesCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        parcel.getClass();
        int i = parcel.readInt();
        int i2 = parcel.readInt();
        Parcelable readParcelable = ResultUtils.readParcelable(parcel, PaletteItem.class.getClassLoader(), PaletteItem.class);
        // A missing palette item is logged and yields null instead of a ToolAttributes or an
        // exception.
        if (readParcelable != null) {
            PaletteItem paletteItem = (PaletteItem) readParcelable;
            return new ToolAttributes(i, i2, paletteItem);
        }
        Logger2.error("Required value was null.");
        return null;
    }

    @Override
    public final Object[] newArray(int i) {
        return new ToolAttributes[i];
    }
}
