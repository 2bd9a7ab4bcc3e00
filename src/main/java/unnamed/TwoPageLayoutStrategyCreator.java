/*
 * Recreates a TwoPageLayoutStrategy from a Parcel. It reads an int and two floats for the
 * constructor, then an int, three floats and two float arrays into its fields. Parcel reads are
 * positional, so this order must match the writer exactly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.pdf.view.layout.TwoPageLayoutStrategy;

public final class TwoPageLayoutStrategyCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        parcel.getClass();
        int readInt = parcel.readInt();
        float readFloat = parcel.readFloat();
        float readFloat2 = parcel.readFloat();
        TwoPageLayoutStrategy strategy = new TwoPageLayoutStrategy(readFloat, readFloat2, readInt);
        strategy.C = parcel.readInt();
        strategy.H = parcel.readFloat();
        strategy.L = parcel.readFloat();
        strategy.Q = parcel.readFloat();
        // readFloatArray fills the existing arrays in place, so their lengths must equal the
        // written lengths or Parcel throws.
        parcel.readFloatArray(strategy.V);
        parcel.readFloatArray(strategy.W);
        return strategy;
    }

    @Override
    public final Object[] newArray(int i) {
        return new TwoPageLayoutStrategy[i];
    }
}
