/*
 * Helpers that their callers reach under one name: raw coroutine results (Kotlin's Result as a
 * continuation receives it) and the continuation to resume, reading a QR code from a picture, Material's theme
 * checks and colours, and deleting a note's folder. Each hands on to the library that does the
 * work where there is one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.core.os.ParcelCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class ResultUtils {
    private ResultUtils() {
    }

    /** Throws the error of a failed result: Kotlin's own, or a ResultFailure that the app made. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
        if (result instanceof ResultFailure) {
            ResultUtils.<RuntimeException>rethrow(((ResultFailure) result).exception);
        }
    }

    public static void throwIfFailed(Object result) {
        throwOnFailure(result);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable error) throws T {
        throw (T) error;
    }

    /** A failed raw result holding error. */
    public static Object failure(Throwable error) {
        return ResultKt.createFailure(error);
    }

    public static Object failureOf(Throwable error) {
        return ResultKt.createFailure(error);
    }

    public static Throwable exceptionOrNull(Object result) {
        if (result instanceof ResultFailure) {
            return ((ResultFailure) result).exception;
        }
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    /** The continuation to resume: continuation behind its dispatcher. */
    public static Continuation intercepted(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static Continuation toResultContinuation(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    /** The text of the QR code in bitmap; throws NotFoundException when it shows none. */
    public static String decodeQrCode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(image).getText();
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, ClassLoader loader, Class<T> type) {
        return ParcelCompat.readParcelable(parcel, loader, type);
    }

    public static void checkThemeCompat(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        ThemeEnforcement.obtainStyledAttributes(context, set, new int[0], defStyleAttr, defStyleRes).recycle();
    }

    public static void checkStyleCompat(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes, int[] textAppearanceIndices) {
        ThemeEnforcement.obtainStyledAttributes(context, set, attrs, defStyleAttr, defStyleRes, textAppearanceIndices).recycle();
    }

    public static int resolveColor(Context context, int colorAttr, String component) {
        return MaterialColors.getColor(context, colorAttr, component);
    }

    /** Deletes a note's folder, as NoteRepository.clearAllData does for each note before the tables are cleared. */
    public static boolean runCreate(String noteId, Context context) {
        return NoteRepositoryKt.deleteNoteFiles(context, noteId);
    }
}
