/*
 * Picks a camera preview size from the device's largest display. The display's real pixel size is
 * raised to a floor when it is too small, turned to landscape, and capped at 1920x1080 by area. A
 * larger size from the extra-cropping quirk may then replace it. One shared instance is created
 * lazily with double-checked locking, and getPreviewSize stores the first result in a volatile
 * field so later calls skip the display query. findDisplay returns the only display if there is
 * one, otherwise the one with the largest area, preferring displays that are not off.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Size;
import android.view.Display;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;

import java.util.Locale;

public final class PreviewSizeHelper {
    public static final Size fallbackPreviewSize;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    public static volatile PreviewSizeHelper instance;
    public static final Object instanceLock;
    public static final Size maxPreviewSize;
    public static final Size minPreviewSize;
    public final DisplayManager displayManager;
    public final TaggedHolder smallDisplayHolder;
    /**
     * Stays null until the first getPreviewSize call and is never cleared, so display changes
     * after that point are not picked up.
     */
    public volatile Size cachedSize;
    public final QuirkHolder extraCroppingHolder;

    static {
        maxPreviewSize = new Size(1920, 1080);
        minPreviewSize = new Size(320, 240);
        fallbackPreviewSize = new Size(640, 480);
        instanceLock = new Object();
    }

    public PreviewSizeHelper(final Context context) {
        super();
        this.cachedSize = null;
        this.extraCroppingHolder = new QuirkHolder(0);
        this.smallDisplayHolder = new TaggedHolder(23);
        // "display" is the Context.DISPLAY_SERVICE name.
        this.displayManager = (DisplayManager)context.getSystemService("display");
    }

    /**
     * Only the Context from the first successful call is used; Contexts passed on later calls are
     * ignored.
     */
    public static PreviewSizeHelper getInstance(final Context context) {
        if (PreviewSizeHelper.instance == null) {
            synchronized (PreviewSizeHelper.instanceLock) {
                if (PreviewSizeHelper.instance == null) {
                    PreviewSizeHelper.instance = new PreviewSizeHelper(context);
                }
            }
        }
        return PreviewSizeHelper.instance;
    }

    /**
     * Returns null for an empty array or when every display is skipped as off. Because the
     * starting area is -1, a 0x0 display can still be chosen. The strict comparison means a tie
     * keeps the display that came first.
     */
    public static Display findLargestDisplay(final Display[] displays, final boolean skipOffDisplays) {
        Display largest = null;
        int largestArea = -1;
        for (final Display candidate : displays) {
            // State 1 is Display.STATE_OFF
            if (!skipOffDisplays || candidate.getState() != 1) {
                final Point point = new Point();
                candidate.getRealSize(point);
                final int area = point.x * point.y;
                if (area <= largestArea) {
                    continue;
                }
                largest = candidate;
                largestArea = area;
            }
        }
        return largest;
    }

    public final Size computePreviewSize() {
        Point point = new Point();
        // Passing false means displays in any state are considered here.
        findDisplay(false).getRealSize(point);
        Size size = new Size(point.x, point.y);
        // Example: a 300x200 display has area 60000, below 320*240 = 76800, so the small-display
        // branch replaces the measured size.
        if (size.getHeight() * size.getWidth() < SizeUtils.area(PreviewSizeHelper.minPreviewSize)) {
            // The replacement is looked up by the device model upper-cased with Locale.US. If the
            // holder value is null or the model has no entry, the 640x480 fallback is used.
            size = (SmallDisplaySizeQuirk) this.smallDisplayHolder.value != null
                    ? (Size) SmallDisplaySizeQuirk.a.get(Build.MODEL.toUpperCase(Locale.US)) : null;
            if (size == null) {
                size = PreviewSizeHelper.fallbackPreviewSize;
            }
        }
        // Normalize to landscape orientation
        if (size.getHeight() > size.getWidth()) {
            // Example: a portrait 1080x2400 display becomes 2400x1080.
            size = new Size(size.getHeight(), size.getWidth());
        }
        Size maxSize = PreviewSizeHelper.maxPreviewSize;
        // The cap is checked by area, not per side. Example: 2400x1080 = 2,592,000 is greater than
        // 1920*1080 = 2,073,600, so the result becomes 1920x1080.
        if (size.getHeight() * size.getWidth() > maxSize.getHeight() * maxSize.getWidth()) {
            size = maxSize;
        }
        if (this.extraCroppingHolder.quirk != null) {
            Size verifiedSize = ExtraCroppingQuirk.b(SurfaceConfigType.PRIV);
            // The quirk size wins only when its area is strictly larger than the clamped size, so
            // it can go past the 1920x1080 cap.
            if (verifiedSize != null
                    && verifiedSize.getHeight() * verifiedSize.getWidth() > size.getHeight() * size.getWidth()) {
                return verifiedSize;
            }
        }
        return size;
    }

    /**
     * A single display is returned without checking its state. When skipping off displays finds
     * nothing, the search runs again over all displays before reporting failure.
     */
    public final Display findDisplay(final boolean skipOffDisplays) {
        final Display[] displays = this.displayManager.getDisplays();
        if (displays.length == 1) {
            return displays[0];
        }
        Display largestDisplay = findLargestDisplay(displays, skipOffDisplays);
        if (largestDisplay == null && skipOffDisplays) {
            largestDisplay = findLargestDisplay(displays, false);
        }
        if (largestDisplay != null) {
            return largestDisplay;
        }
        Errors.fail("No display can be found from the input display manager!");
        return null;
    }

    /**
     * Not synchronized, so several threads making the first call at the same time may each run
     * computePreviewSize.
     */
    public final Size getPreviewSize() {
        if (this.cachedSize != null) {
            return this.cachedSize;
        }
        this.cachedSize = this.computePreviewSize();
        return this.cachedSize;
    }
}
