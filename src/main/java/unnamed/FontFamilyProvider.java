/*
 * Builds Typefaces from font descriptions using the platform Font and FontFamily builders.
 * Resource entries or content-resolver files are each turned into a Font and added to one family
 * builder. An entry that fails with IOException is skipped, while any other exception makes the
 * method return null. The family is wrapped in a CustomFallbackBuilder, styled after the family
 * font closest to the requested style bits as scored by styleDistance. Null is also returned when
 * no entry produced a font.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class FontFamilyProvider extends DatabaseHelper
{
    /**
     * The score is the weight difference in hundreds, with integer division dropping any
     * remainder, plus 2 for a slant mismatch. For example, 700 upright against 400 italic gives
     * 300/100 + 2 = 5, while 700 against 650 with equal slant gives 0.
     */
    public static int styleDistance(final FontStyle fontStyle, final FontStyle fontStyle2) {
        return Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100 + ((fontStyle.getSlant() == fontStyle2.getSlant()) ? 0 : 2);
    }
    
    public static Font getBestMatchingFont(final FontFamily fontFamily, final int n) {
        // Bit 0 of n selects weight 700 over 400, and bit 1 selects slant 1 (italic) over 0
        // (upright). So n=3 asks for bold italic, and n=0 for regular upright.
        final FontStyle fontStyle = new FontStyle(((n & 0x1) != 0x0) ? 700 : 400, ((n & 0x2) != 0x0) ? 1 : 0);
        // Starts from font 0 and replaces it only on a strictly smaller distance, so on a tie the
        // earliest font wins.
        Font font = fontFamily.getFont(0);
        int styleDistance = styleDistance(fontStyle, font.getStyle());
        for (int i = 1; i < fontFamily.getSize(); ++i) {
            final Font font2 = fontFamily.getFont(i);
            final int styleDistance2 = styleDistance(fontStyle, font2.getStyle());
            if (styleDistance2 < styleDistance) {
                font = font2;
                styleDistance = styleDistance2;
            }
        }
        return font;
    }
    
    @Override
    public final Typeface createFromFontInfo(final Context context, final FontInfo fontInfo, final Resources resources, final int n) {
        try {
            final FontInfoEntry[] entries = fontInfo.entries;
            final int length = entries.length;
            FontFamily.Builder fontFamilyBuilder = null;
            int i = 0;
            // Each entry sets weight, slant, TTC index and variation settings. The first font that
            // builds seeds the family builder, which needs one font to start.
            while (i < length) {
                final FontInfoEntry sdkInfoEntry = entries[i];
                try {
                    final Font build = new Font.Builder(resources, sdkInfoEntry.resourceId).setWeight(sdkInfoEntry.weight).setSlant(sdkInfoEntry.italic ? 1 : 0).setTtcIndex(sdkInfoEntry.ttcIndex).setFontVariationSettings(sdkInfoEntry.variationSettings).build();
                    if (fontFamilyBuilder == null) {
                        fontFamilyBuilder = new FontFamily.Builder(build);
                    }
                    else {
                        fontFamilyBuilder.addFont(build);
                    }
                }
                catch (IOException ex) {}
                ++i;
            }
            if (fontFamilyBuilder != null) {
                final FontFamily build2 = fontFamilyBuilder.build();
                return new Typeface.CustomFallbackBuilder(build2).setStyle(getBestMatchingFont(build2, n).getStyle()).build();
            }
        }
        catch (Exception ex2) {}
        return null;
    }
    
    @Override
    public final Typeface createFromFontFiles(final Context context, final FontFileInfo[] array, final int n) {
        final ContentResolver contentResolver = context.getContentResolver();
        try {
            FontFamily.Builder fontFamilyBuilder = null;
            for (int length = array.length, i = 0; i < length; ++i) {
                final FontFileInfo sdkFontFileInfo = array[i];
                try {
                    // Opens the font file read-only with no cancellation signal.
                    final ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(sdkFontFileInfo.uri, "r", null);
                    // A null descriptor skips this entry.
                    if (openFileDescriptor == null) {
                        if (openFileDescriptor != null) {
                            openFileDescriptor.close();
                        }
                        continue;
                    }
                    try {
                        // Unlike resource entries, file entries get no variation settings.
                        final Font build = new Font.Builder(openFileDescriptor).setWeight(sdkFontFileInfo.weight).setSlant(sdkFontFileInfo.italic ? 1 : 0).setTtcIndex(sdkFontFileInfo.ttcIndex).build();
                        if (fontFamilyBuilder == null) {
                            fontFamilyBuilder = new FontFamily.Builder(build);
                        }
                        else {
                            fontFamilyBuilder.addFont(build);
                        }
                        // The descriptor is closed on success, and in the handler below on
                        // failure. A failure to close is attached as suppressed before the
                        // original is rethrown, and a rethrown IOException skips only this entry.
                        openFileDescriptor.close();
                    }
                    catch (Throwable t) {
                        try {
                            openFileDescriptor.close();
                        }
                        catch (Throwable t2) {
                            t.addSuppressed(t2);
                        }
                        throw t;
                    }
                }
                catch (IOException ex) {}
            }
            if (fontFamilyBuilder != null) {
                final FontFamily build2 = fontFamilyBuilder.build();
                return new Typeface.CustomFallbackBuilder(build2).setStyle(getBestMatchingFont(build2, n).getStyle()).build();
            }
        }
        catch (Exception ex2) {}
        return null;
    }
    
    @Override
    public final Typeface createFromResource(final Context context, final Resources resources, final int n, final String s, final int n2) {
        try {
            final Font build = new Font.Builder(resources, n).build();
            // Builds a one-font family from the resource id and takes the style from that font, so
            // n, s and n2 play no part.
            return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(build).build()).setStyle(build.getStyle()).build();
        }
        catch (Exception ex) {
            return null;
        }
    }
}
