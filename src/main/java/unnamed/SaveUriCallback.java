/*
 * Adapts a three-argument callback to MainActivity.uploadCapturedPhoto. The arguments are cast to
 * Uri, File and Long; a wrong type throws ClassCastException, and a null third argument throws on
 * unboxing.
 */
package unnamed;

import ai.brironex.MainActivity;

import android.net.Uri;

import java.io.File;

public final class SaveUriCallback implements TriFunction {
    public final MainActivity activity;

    public SaveUriCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Uri uri = (Uri) obj;
        File file = (File) obj2;
        long longValue = ((Long) obj3).longValue();
        return MainActivity.uploadCapturedPhoto(this.activity, uri, file, longValue);
    }
}
