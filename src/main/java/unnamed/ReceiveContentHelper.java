/*
 * Thin bridge from the compat content-receiving types to the platform View APIs for MIME types,
 * content delivery and receive listeners.
 */
package unnamed;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ReceiveContentHelper {
    public static String[] getMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    /**
     * A null result means the view used all the content, and returning the same object means it
     * used none, so the original wrapper is reused; any partial remainder is wrapped anew.
     */
    public static ContentInfoCompat receiveContent(View view, ContentInfoCompat contentInfoCompat) {
        ContentInfo payload = contentInfoCompat.toContentInfo();
        Objects.requireNonNull(payload);
        ContentInfo performReceiveContent = view.performReceiveContent(payload);
        if (performReceiveContent == null) {
            return null;
        }
        if (performReceiveContent == payload) {
            return contentInfoCompat;
        }
        return new ContentInfoCompat(new ContentInfoHolder(performReceiveContent));
    }

    public static void setContentReceiver(View view, String[] strArr, OnReceiveContentListener onReceiveContentListener) {
        // A null listener clears the receiver for these MIME types; otherwise the listener is
        // wrapped in an adapter.
        if (onReceiveContentListener == null) {
            view.setOnReceiveContentListener(strArr, null);
        } else {
            view.setOnReceiveContentListener(strArr, new ReceiveListenerAdapter(onReceiveContentListener));
        }
    }
}
