/*
 * Rebuilds an InsertDraftEditOperation from a Parcel by reading one PdfAnnotation through its own
 * CREATOR and wrapping it. newArray returns a typed array of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.pdf.InsertDraftEditOperation;
import androidx.pdf.annotation.models.PdfAnnotation;

public final class InsertDraftEditOperationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The getClass calls act as null checks: a null parcel or annotation throws here.
        parcel.getClass();
        PdfAnnotation pdfAnnotation = PdfAnnotation.CREATOR.createFromParcel(parcel);
        pdfAnnotation.getClass();
        return new InsertDraftEditOperation(pdfAnnotation);
    }

    @Override
    public final Object[] newArray(int n) {
        return new InsertDraftEditOperation[n];
    }
}
