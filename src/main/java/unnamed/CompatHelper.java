/*
 * Static one-call wrappers around platform APIs. They cover TLS session tickets, system bar
 * contrast enforcement, accessibility timeouts, typed image asset opening, attribute inspection
 * data for CoordinatorLayout, and a named RenderNode with its position.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.RenderNode;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.FileNotFoundException;

import javax.net.ssl.SSLSocket;

public abstract class CompatHelper {
    public static void enableSessionTickets(SSLSocket sslSocket) {
        SSLSockets.setUseSessionTickets(sslSocket, true);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static void enableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }

    public static int getRecommendedTimeoutMillis(AccessibilityManager accessibilityManager) {
        // Passes a 10000 ms default, which the manager may adjust according to the user's
        // accessibility settings.
        return accessibilityManager.getRecommendedTimeoutMillis(10000, 6);
    }

    public static AssetFileDescriptor openImageAsset(
            ContentResolver resolver, Uri uri, Bundle opts) throws FileNotFoundException {
        // Requests any image MIME type with no cancellation signal, so the open cannot be
        // cancelled. It throws FileNotFoundException when no matching asset is available.
        return resolver.openTypedAssetFile(uri, "image/*", opts, null);
    }

    public static void saveCoordinatorAttributes(
            CoordinatorLayout view, Context context,
            int[] attrs, AttributeSet attrSet,
            TypedArray typedArray
    ) {
        // Records the attribute data for inspection with the given default style attribute and no
        // default style resource.
        view.saveAttributeDataForStyleable(context, attrs, attrSet, typedArray, 2130903414, 0);
    }

    public static RenderNode createBackdropNode() {
        // The node is named so it can be identified in rendering tools.
        return new RenderNode("desktop-status-backdrop");
    }

    public static void setNodePosition(RenderNode node, int right, int bottom) {
        // The position is anchored at the origin, so right and bottom are effectively the width
        // and height.
        node.setPosition(0, 0, right, bottom);
    }
}
