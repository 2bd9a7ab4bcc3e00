/*
 * Finds card- or page-shaped quadrilaterals in an Android bitmap, tests whether they look like a
 * card and perspective-crops them. Detection runs on a copy whose long side is at most 760 pixels,
 * blurred twice by binomialBlur. findQuads thresholds that grid at luma and chroma percentiles,
 * flood-fills the regions, cuts each region's hull down to four corners and keeps a few scored
 * quads. detectCards normalizes, merges and orders these quads, while findCard applies stricter
 * geometric, edge and content tests and may move the top and bottom sides onto stronger edges.
 * warpCard maps a polygon through renderWarped, with an aspect estimated from the homography, and
 * can rotate and relight the result.
 */
package unnamed;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Every helper is static and keeps no state. Coordinates come in two forms: grid pixels of the
 * blurred working copy (0..w - 1, 0..h - 1), and normalized values, where normalizeQuad divides by
 * w - 1 and h - 1 and scaleToPixels multiplies back. findQuads starts each quad at the corner with
 * the smallest x + y, and only quads that pass isValidQuad survive, so every returned quad has
 * positive corner turns and positive polygonArea. edgeLabels and warpCard read the index pairs
 * 0–1, 1–2, 2–3 and 3–0 as top, right, bottom and left.
 */
public final class DocumentScanner {
    /**
     * Shared instance; detectCards has no receiver of its own and calls findQuads through it.
     */
    public static final DocumentScanner INSTANCE = new DocumentScanner();
    // Corners of the unit square: top-left, top-right, bottom-right, bottom-left.
    public static final float[] UNIT_SQUARE = {0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F};
    // Binomial kernel, sums to 16.
    public static final int[] BLUR_KERNEL = {1, 4, 6, 4, 1};

    // Signed shoelace area of a closed polygon.
    public static float polygonArea(List points) {
        // Visits every vertex and pairs it with the next one, with the last wrapping to the first
        // through the modulo. For the unit square in the order (0,0), (1,0), (1,1), (0,1) the
        // terms are 0, 1, 1 and 0, giving 2 / 2 = 1. With y pointing down this order is clockwise
        // on screen, and the reverse order gives -1. Callers such as isValidQuad compare the
        // signed result, so corner order decides acceptance.
        Iterator iterator = CollectionsKt.getIndices(points).iterator();
        float area = 0.0F;
        while (((IntProgressionIterator) iterator).hasNext()) {
            int index = ((IntProgressionIterator) iterator).nextInt();
            PagePhotoPoint point = (PagePhotoPoint) points.get(index);
            PagePhotoPoint next = (PagePhotoPoint) points.get((index + 1) % points.size());
            area = point.x * next.y + area - point.y * next.x;
        }
        return area / 2.0F;
    }

    // One pass of the 5-tap binomial blur; red and blue are summed together in one int.
    public static int[] binomialBlur(int[] pixels, int width, int height, boolean horizontal) {
        // Each output pixel mixes five samples along one axis. toPixelGrid runs the horizontal
        // pass and then the vertical one on its result, which together make a 5 x 5 binomial blur
        // with total weight 256. The input array is only read, so a pass never sees its own
        // output.
        int length = pixels.length;
        int[] out = new int[length];
        for (int index = 0; index < length; index++) {
            int x = index % width;
            int y = index / width;
            int redBlue = 0;
            int greenSum = 0;
            for (int tap = 0; tap < 5; tap++) {
                // The tap moves the sample up to two places either side of the pixel: along x for
                // the horizontal pass, along y for the vertical one. The shifted coordinate goes
                // through ni.h with the bounds 0 and width - 1 (or height - 1) before indexing.
                int sampleX = horizontal ? RangesKt.coerceIn(x + tap - 2, 0, width - 1) : x;
                int pixel = pixels[(horizontal ? y : RangesKt.coerceIn(y + tap - 2, 0, height - 1)) * width + sampleX];
                int[] kernel = BLUR_KERNEL;
                // Red (bits 16–23) and blue (bits 0–7) ride in one int. The weights sum to 16, so
                // the blue total is at most 255 * 16 = 4080, which fits in twelve bits and never
                // carries into red. The red total stays below 2^28, so the int does not overflow.
                redBlue += (0xff00ff & pixel) * kernel[tap];
                greenSum += green(pixel) * kernel[tap];
            }
            // Shifting right by 4 divides both packed sums by 16. The 0xff00ff mask drops the red
            // remainder bits that slid into bits 12–15, and the green quotient goes back to bits
            // 8–15. Alpha is always zero in the result, and luma and chroma ignore it. A flat area
            // of colour c returns c, since 16c / 16 = c.
            out[index] = redBlue >>> 4 & 0xff00ff | greenSum >>> 4 << 8;
        }
        return out;
    }

    // Rates how well the sides of a quad follow edges and how strong the contrast across them is.
    public static ScoreResult scoreQuad(List quad, ResponseCallback grid) {
        // Expects exactly four corners in grid pixels: contrasts and supports have four slots
        // indexed by side, and the far end of each side wraps with % 4. For each side it measures
        // how many positions along the side show an edge and how large the brightness step across
        // it is. It then merges the four sides into one ScoreResult.
        float[] contrasts = new float[4];
        float[] supports = new float[4];
        int size = quad.size();
        int nextSide;
        for (int side = 0; side < size; side = nextSide) {
            nextSide = side + 1;
            EdgeSegment edge = new EdgeSegment((PagePhotoPoint) quad.get(side), (PagePhotoPoint) quad.get(nextSide % 4));
            IntProgression samples = RangesKt.until(0, 56);
            boolean isCollection = samples instanceof Collection;
            float length = edge.length;
            int supported;
            if (isCollection && ((Collection) samples).isEmpty()) {
                supported = 0;
            } else {
                Iterator iterator = samples.iterator();
                supported = 0;
                while (((IntProgressionIterator) iterator).hasNext()) {
                    // The sample value is spread over 6% to 94% of the side: values 0 and 55 land
                    // at 0.06 and 0.94 of its length, which keeps probes off the corners
                    // themselves.
                    float position = (((IntProgressionIterator) iterator).nextInt() * 0.88F / 55.0F + 0.06F) * length;
                    IntProgression offsets = new IntRange(-1, 1);
                    if (offsets instanceof Collection && ((Collection) offsets).isEmpty()) {
                        continue;
                    }
                    Iterator offsetIterator = offsets.iterator();
                    while (((IntProgressionIterator) offsetIterator).hasNext()) {
                        // A position counts as supported when edgeStrength passes 30 at any of the
                        // offsets. The break stops after the first hit, so no position is counted
                        // twice.
                        if (edge.edgeStrength(grid, position, ((IntProgressionIterator) offsetIterator).nextInt()) > 30) {
                            if (++supported < 0) {
                                CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                            break;
                        }
                    }
                }
            }
            // Supported positions divided by 56; 28 supported positions give 0.5.
            supports[side] = supported / 56.0F;
            int[] differences = new int[30];
            for (int sample = 0; sample < 30; sample++) {
                // Thirty positions are spread from 7% to 93% of the side. At each, the channel sum
                // R + G + B sampled at offset 4 is compared with the sum at offset -4, so each
                // difference lies between -765 and 765 and keeps its sign.
                float position = (sample * 0.86F / 29.0F + 0.07F) * length;
                int pixelPlus = edge.sample(grid, position, 4);
                int redPlus = red(pixelPlus);
                int sumPlus = green(pixelPlus) + redPlus + (pixelPlus & 0xff);
                int pixelMinus = edge.sample(grid, position, -4);
                int redMinus = red(pixelMinus);
                differences[sample] = sumPlus - (green(pixelMinus) + redMinus + (pixelMinus & 0xff));
            }
            Arrays.sort(differences);
            // After sorting, indices 14 and 15 are the middle pair of the 30 values. Their sum
            // over 6 equals their mean divided by 3, which is a median step in per-channel units.
            // Middle differences of 90 and 96 give 31.
            contrasts[side] = (differences[14] + differences[15]) / 6.0F;
        }
        // Sorting ascending puts the weakest side's contrast at 0 and the two middle ones at 1 and
        // 2.
        Arrays.sort(contrasts);
        float minSupport = supports[0];
        int index = 1;
        while (true) {
            minSupport = Math.min(minSupport, supports[index]);
            if (index == 3) {
                break;
            }
            index++;
        }
        float supportSum = 0.0F;
        for (int side = 0; side < 4; side++) {
            supportSum += supports[side];
        }
        // Blends the weakest side with the mean of all four. Supports 0.5, 0.8, 0.9 and 1.0 give
        // 0.4 * 0.5 + 0.6 * 0.8 = 0.68, so one poor side lowers the score more than the mean alone
        // would.
        float score = 0.4F * minSupport + supportSum * 0.6F / 4.0F;
        float medianContrast = (contrasts[1] + contrasts[2]) / 2.0F;
        float minContrast = contrasts[0];
        int strongSides = 0;
        for (int side = 0; side < 4; side++) {
            // 0.53 of 56 is 29.7, so a side needs at least 30 supported positions to count as
            // strong.
            if (supports[side] >= 0.53F) {
                strongSides++;
            }
        }
        return new ScoreResult(score, minSupport, medianContrast, minContrast, strongSides);
    }

    public static int chroma(int color) {
        int r = red(color);
        int g = green(color);
        int b = color & 0xff;
        // Spread between the largest and the smallest channel: 0 for any grey, 255 for pure red
        // and 100 for (200, 150, 100).
        return Math.max(r, Math.max(g, b)) - Math.min(red(color), Math.min(green(color), b));
    }

    // Cross product of (first - origin) and (second - origin).
    public static float cross(PagePhotoPoint origin, PagePhotoPoint first, PagePhotoPoint second) {
        float firstX = first.x;
        float originX = origin.x;
        float secondY = second.y;
        float originY = origin.y;
        float firstDy = first.y - originY;
        // Computes (first - origin) x (second - origin) = dx1 * dy2 - dy1 * dx2. With y growing
        // downward, origin (0,0), first (1,0) and second (0,1) give +1, so a positive value is a
        // clockwise turn on screen. convexHull, intersectionArea and isValidQuad all rely on this
        // sign.
        return (secondY - originY) * (firstX - originX) - (second.x - originX) * firstDy;
    }

    public static float distance(PagePhotoPoint from, PagePhotoPoint to) {
        return (float) Math.hypot(to.x - from.x, to.y - from.y);
    }

    public static ResponseCallback toPixelGrid(int width, int height, int[] pixels) {
        // The grid keeps the blurred pixels with zero alpha. detectCards and findCard read its
        // width, height and int[] back from the ResponseCallback and pass it to findQuads and
        // scoreQuad.
        return new ResponseCallback(width, height, binomialBlur(binomialBlur(pixels, width, height, true), width, height, false));
    }

    // Evens out lighting in place, either from a blurred illumination map or with a global gain and local sharpening.
    public static void equalizeLighting(Bitmap bitmap) {
        // The statistics come from a copy whose long side is at most 360 pixels, while the
        // correction is applied to every pixel of the full bitmap. In this method, pixels is that
        // small copy only.
        ResponseCallback small = downscaleToPixels(bitmap, 360, null);
        int[] histogram = new int[256];
        int[] pixels = (int[]) small.continuation;
        int brightGray = 0;
        for (int pixel : pixels) {
            int r = red(pixel);
            int g = green(pixel);
            int b = pixel & 0xff;
            int min = Math.min(r, Math.min(g, b));
            int max = Math.max(red(pixel), Math.max(green(pixel), b));
            int pixelRed = red(pixel);
            int mean = (green(pixel) + pixelRed + b) / 3;
            // The histogram bins the plain channel mean, which lies in 0..255, so the 256 bins
            // cover every value.
            histogram[mean]++;
            // Counts bright, nearly grey pixels (channel spread under 32, mean above 130), the
            // look of lit paper.
            if (max - min < 32 && mean > 130) {
                brightGray++;
            }
        }
        // Median, 80th percentile, and the spread between the 20th and 80th percentiles of the
        // channel mean, all taken from percentileIndex.
        int median = percentileIndex(histogram, pixels.length, 0.5);
        int high = percentileIndex(histogram, pixels.length, 0.8);
        int spread = high - percentileIndex(histogram, pixels.length, 0.2);
        ResponseCallback illumination;
        estimate: {
            // An illumination map is built straight away when over 40% of the pixels are bright
            // grey and the 20–80 spread exceeds 35. Otherwise the block test below decides. If
            // there are not enough bright neutral pixels, or the block means are too even, the map
            // stays null and the global gain plus sharpening path is used instead.
            if (!(brightGray > pixels.length * 0.4) || spread <= 35) {
                int[] blockSums = new int[64];
                int[] blockCounts = new int[64];
                int length = pixels.length;
                int brightNeutral = 0;
                for (int index = 0; index < length; index++) {
                    int pixel = pixels[index];
                    int width = small.expectedStatus;
                    // Splits the small copy into an 8 x 8 grid of blocks. The row band is y * 8 /
                    // height, the column band is x * 8 / width, and block = row band * 8 + column
                    // band. In a 360 x 270 copy, the pixel at x = 200, y = 100 lands in row band 2
                    // and column band 4, so its block is 20.
                    int rowBlock = index / width * 8 / small.maxBytes * 8;
                    int block = index % width * 8 / width + rowBlock;
                    int r = red(pixel);
                    int redGreen = green(pixel) + r;
                    int b = pixel & 0xff;
                    int mean = (redGreen + b) / 3;
                    blockSums[block] += mean;
                    blockCounts[block]++;
                    // Stricter than the earlier bright-grey test: the mean must be above 143 and
                    // the channel spread under 27.
                    if (mean > 143 && Math.max(red(pixel), Math.max(green(pixel), b)) - Math.min(red(pixel), Math.min(green(pixel), b)) < 27) {
                        brightNeutral++;
                    }
                }
                // More than 48% of the pixels must be bright and neutral to go on; otherwise no
                // map is built.
                if (brightNeutral <= pixels.length * 0.48) {
                    illumination = null;
                    break estimate;
                }
                IntProgression blocks = new IntRange(0, 63);
                ArrayList filledBlocks = new ArrayList<>();
                Iterator iterator = blocks.iterator();
                while (((IntProgressionIterator) iterator).hasNext()) {
                    Object block = ((IntProgressionIterator) iterator).next();
                    // Blocks that received no pixels are skipped, so the division below never
                    // divides by zero.
                    if (blockCounts[((Number) block).intValue()] != 0) {
                        filledBlocks.add(block);
                    }
                }
                ArrayList blockMeans = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filledBlocks, 10));
                for (Number number : (ArrayList<Number>) filledBlocks) {
                    int block = number.intValue();
                    blockMeans.add(Integer.valueOf(blockSums[block] / blockCounts[block]));
                }
                List sortedMeans = CollectionsKt.sorted(blockMeans);
                // Reads the block means at 20% and 80% of the list positions. If they differ by 24
                // or less, the lighting counts as even and no map is built.
                if (((Number) sortedMeans.get(MathKt.roundToInt((sortedMeans.size() - 1) * 0.8))).intValue()
                        - ((Number) sortedMeans.get(MathKt.roundToInt((sortedMeans.size() - 1) * 0.2))).intValue() <= 24) {
                    illumination = null;
                    break estimate;
                }
            }
            // The map itself is built from a separate copy whose long side is at most 96 pixels,
            // which keeps the Gaussian below small.
            ResponseCallback coarse = downscaleToPixels(bitmap, 96, null);
            int coarseHeight = coarse.maxBytes;
            int[] coarsePixels = (int[]) coarse.continuation;
            // Sigma is chosen in full-image pixels as the larger of 8 and one eighteenth of the
            // short side, then scaled to the coarse grid. A 1080 x 720 bitmap gives 40, and a
            // 96-pixel-wide copy turns that into 40 * 96 / 1080 ≈ 3.56.
            float fullSigma = Math.max(8.0F, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 18.0F);
            int coarseWidth = coarse.expectedStatus;
            float sigma = fullSigma * coarseWidth / bitmap.getWidth();
            // The kernel radius is derived from 3 * sigma through s40.R and kept at least 1,
            // giving 2 * radius + 1 taps.
            int radius = MathKt.roundToInt(3.0F * sigma);
            if (radius < 1) {
                radius = 1;
            }
            int diameter = radius * 2;
            int taps = diameter + 1;
            float[] kernel = new float[taps];
            for (int tap = 0; tap < taps; tap++) {
                float t = (tap - radius) / sigma;
                // These are unnormalized Gaussian weights exp(-t² / 2). Both passes divide by
                // kernelSum, so the weights need not sum to 1.
                kernel[tap] = (float) Math.exp(t * (-0.5F * t));
            }
            float kernelSum = 0.0F;
            for (int tap = 0; tap < taps; tap++) {
                kernelSum += kernel[tap];
            }
            int length = coarsePixels.length;
            float[] lumas = new float[length];
            for (int index = 0; index < length; index++) {
                lumas[index] = luma(coarsePixels[index]);
            }
            float[] horizontal = new float[length];
            for (int index = 0; index < length; index++) {
                int x = index % coarseWidth;
                // rowStart keeps every tap in the same row; the column index goes through ni.h
                // with the bounds 0 and coarseWidth - 1.
                int rowStart = index / coarseWidth * coarseWidth;
                Iterator iterator = new IntRange(0, diameter).iterator();
                float sum = 0.0F;
                while (((IntProgressionIterator) iterator).hasNext()) {
                    int tap = ((IntProgressionIterator) iterator).nextInt();
                    sum = kernel[tap] * lumas[RangesKt.coerceIn(tap + x - radius, 0, coarseWidth - 1) + rowStart] + sum;
                }
                horizontal[index] = sum / kernelSum;
            }
            float[] blurred = new float[length];
            for (int index = 0; index < length; index++) {
                int x = index % coarseWidth;
                int y = index / coarseWidth;
                Iterator iterator = new IntRange(0, diameter).iterator();
                float sum = 0.0F;
                while (((IntProgressionIterator) iterator).hasNext()) {
                    int tap = ((IntProgressionIterator) iterator).nextInt();
                    // Vertical pass over the horizontal result, so the two passes together form a
                    // separable 2-D Gaussian of the luma.
                    sum = kernel[tap] * horizontal[RangesKt.coerceIn(tap + y - radius, 0, coarseHeight - 1) * coarseWidth + x] + sum;
                }
                blurred[index] = sum / kernelSum;
            }
            // Unlike the pixel grids, this ResponseCallback carries a float[] of blurred luma,
            // which is read back below as float[].
            illumination = new ResponseCallback(coarseWidth, coarseHeight, blurred);
        }
        // The global gain is used only when there is no map. A darkish image, with median in [34,
        // 110) and 80th percentile under 165, is lifted toward 128 with a cap of 1.55. Median 100
        // gives 1.28; median 60 would give 2.13 and is capped.
        float gain = 34 <= median && median < 110 && high < 165 ? Math.min(1.55F, 128.0F / median) : 1.0F;
        int lumaSum = 0;
        for (int pixel : pixels) {
            lumaSum += luma(pixel);
        }
        float meanLuma = (float) lumaSum / pixels.length;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Three rolling row buffers hold the original values of the rows above, at and below y.
        // Results go to outRow, so sharpening always reads unprocessed pixels even though earlier
        // rows are already written back.
        int[] previousRow = new int[width];
        int[] currentRow = new int[width];
        int[] nextRow = new int[width];
        int[] outRow = new int[width];
        bitmap.getPixels(currentRow, 0, width, 0, 0, width, 1);
        ArraysKt.copyInto(currentRow, previousRow, 0, 0, currentRow.length);
        // Maps x from 0..width - 1 onto 0..mapWidth - 1 so that both end columns line up. For
        // width 1081 and a 96-wide map, scaleX = 95 / 1080, so x = 1080 reaches 95. A
        // one-pixel-wide bitmap gets 0.
        float scaleX = illumination != null && width > 1 ? (illumination.expectedStatus - 1.0F) / (width - 1) : 0.0F;
        float scaleY = illumination != null && height > 1 ? (illumination.maxBytes - 1.0F) / (height - 1) : 0.0F;
        int y = 0;
        while (y < height) {
            int lastRow = height - 1;
            int[] belowRow;
            // Each iteration reads only row y + 1. The last row reads nothing new, and it does not
            // need belowRow because sharpening only runs for 1 <= y < lastRow.
            if (y < lastRow) {
                bitmap.getPixels(nextRow, 0, width, 0, y + 1, width, 1);
                belowRow = nextRow;
            } else {
                belowRow = nextRow;
                ArraysKt.copyInto(currentRow, belowRow, 0, 0, currentRow.length);
            }
            for (int x = 0; x < width; x++) {
                int pixel = currentRow[x];
                float factor;
                // Finds the local illumination by blending the four map cells around (gridX,
                // gridY). The horizontal blend is (right - left) * fractionX + left; the vertical
                // blend is (bottom - top) * (gridY - y0) + top.
                if (illumination != null) {
                    float gridX = x * scaleX;
                    float gridY = y * scaleY;
                    int gridWidth = illumination.expectedStatus;
                    int maxX = gridWidth - 1;
                    int x0 = RangesKt.coerceIn((int) gridX, 0, maxX);
                    int maxY = illumination.maxBytes - 1;
                    int y0 = RangesKt.coerceIn((int) gridY, 0, maxY);
                    int x1 = Math.min(x0 + 1, maxX);
                    int y1 = Math.min(y0 + 1, maxY);
                    float[] values = (float[]) illumination.continuation;
                    int row0 = y0 * gridWidth;
                    float topLeft = values[row0 + x0];
                    float fractionX = gridX - x0;
                    float top = (values[row0 + x1] - topLeft) * fractionX + topLeft;
                    int row1 = y1 * gridWidth;
                    float bottomLeft = values[x0 + row1];
                    // The factor is 218 divided by the local luma, which is held at 1 or more to
                    // avoid dividing by zero, then passed to ni.g with the bounds 0.95 and 1.38. A
                    // local luma of 170 gives 218 / 170 ≈ 1.28 before ni.g.
                    factor = RangesKt.coerceIn(218.0F / Math.max(1.0F, ((values[row1 + x1] - bottomLeft) * fractionX + bottomLeft - top) * (gridY - y0) + top), 0.95F,
                            1.38F);
                } else {
                    int pixelLuma = luma(pixel);
                    float detail;
                    // Sharpening uses a 3 x 3 window with the centre weighted 5 and the eight
                    // neighbours weighted 1, total 13, so detail is the centre minus that weighted
                    // mean. A centre of 120 with all neighbours at 100 gives 120 - 1400 / 13 ≈
                    // 12.3. Border pixels get no detail term.
                    if (1 <= x && x < width - 1 && 1 <= y && y < lastRow) {
                        int left = x - 1;
                        int sum1 = luma(previousRow[left]);
                        int sum2 = luma(previousRow[x]) + sum1;
                        int right = x + 1;
                        int sum3 = luma(previousRow[right]) + sum2;
                        int sum4 = pixelLuma * 5 + (luma(currentRow[left]) + sum3);
                        int sum5 = luma(currentRow[right]) + sum4;
                        int sum6 = luma(belowRow[left]) + sum5;
                        int sum7 = luma(belowRow[x]) + sum6;
                        detail = pixelLuma - (luma(belowRow[right]) + sum7) / 13.0F;
                    } else {
                        detail = 0.0F;
                    }
                    // Relative boost: the detail and the distance from the image's mean luma are
                    // scaled and divided by the pixel's own luma, held at 1 or more. Continuing
                    // the example with meanLuma 110: (12.3 * 0.1696 + 10 * 0.06) / 120 ≈ 0.022, so
                    // boost ≈ 1.022. A negative boost is set to 0, which turns the pixel black.
                    float boost = (detail * 0.16959998F + (pixelLuma - meanLuma) * 0.06F) / Math.max(1, pixelLuma) + 1.0F;
                    if (boost < 0.0F) {
                        boost = 0.0F;
                    }
                    factor = gain * boost;
                }
                int[] channels = new int[3];
                channels[0] = red(pixel);
                channels[1] = green(pixel);
                int blue = channels[2] = pixel & 0xff;
                int maxChannel = 1;
                for (int channel = 0; channel < 3; channel++) {
                    maxChannel = Math.max(maxChannel, channels[channel]);
                }
                // All three channels share one scale, which never pushes the brightest channel
                // past 255, so hue ratios stay. (200, 150, 100) with factor 1.38 is limited to 255
                // / 200 = 1.275, giving about (255, 191, 128). maxChannel starts at 1 so that a
                // black pixel does not divide by zero.
                float scale = Math.min(factor, 255.0F / maxChannel);
                // The ~0xffffff mask keeps the original alpha byte; the three channels are rebuilt
                // through s40.R.
                int withRed = ~0xffffff & pixel | MathKt.roundToInt(red(pixel) * scale) << 16;
                int withGreen = MathKt.roundToInt(green(pixel) * scale) << 8 | withRed;
                outRow[x] = MathKt.roundToInt(blue * scale) | withGreen;
            }
            // Writing back needs a mutable bitmap. warpCard calls this only on bitmaps from
            // renderWarped, which come from Bitmap.createBitmap.
            bitmap.setPixels(outRow, 0, width, 0, y, width, 1);
            y++;
            // Rotates the buffers: the old previous buffer is reused for the next read, so no new
            // arrays are made per row.
            nextRow = previousRow;
            previousRow = currentRow;
            currentRow = belowRow;
        }
    }

    // Names the image borders that the polygon touches.
    public static List edgeLabels(Polygon polygon) {
        List points = polygon.points;
        // Only four-point polygons get labels; any other size returns uf0.c.
        if (points.size() != 4) {
            return CollectionsKt.emptyList();
        }
        List labels = CollectionsKt.createListBuilder();
        // Corners are normalized, so a side counts as touching a border when both its ends lie
        // within 0.003 of 0 or 1. A top side with y values 0.002 and 0 gives "top"; values 0.002
        // and 0.004 give nothing.
        if (((PagePhotoPoint) points.get(0)).y <= 0.003F && ((PagePhotoPoint) points.get(1)).y <= 0.003F) {
            labels.add("top");
        }
        if (((PagePhotoPoint) points.get(1)).x >= 0.997F && ((PagePhotoPoint) points.get(2)).x >= 0.997F) {
            labels.add("right");
        }
        if (((PagePhotoPoint) points.get(2)).y >= 0.997F && ((PagePhotoPoint) points.get(3)).y >= 0.997F) {
            labels.add("bottom");
        }
        if (((PagePhotoPoint) points.get(3)).x <= 0.003F && ((PagePhotoPoint) points.get(0)).x <= 0.003F) {
            labels.add("left");
        }
        return CollectionsKt.build(labels);
    }

    public static int green(int color) {
        return color >>> 8 & 0xff;
    }

    // Monotone chain over points in order, dropping points that do not turn the right way.
    public static ArrayList convexHull(ArrayList points) {
        // Builds one chain in the order the points are given. The last kept point, taken from
        // gv.x0(hull), is popped while it fails to make a strictly positive turn with its
        // predecessor and the new point, which also drops collinear points. With y downward and
        // points given left to right, the chain keeps the upper envelope: (0,10), (1,0), (2,10)
        // turns by +20 and the middle point stays. With (1,20) in the middle the turn is -20 and
        // that point is removed. Points given right to left keep the lower envelope.
        ArrayList hull = new ArrayList<>();
        for (PagePhotoPoint point : (ArrayList<PagePhotoPoint>) points) {
            while (hull.size() >= 2) {
                Object beforeLast = hull.get(hull.size() - 2);
                if (!(cross((PagePhotoPoint) beforeLast, (PagePhotoPoint) CollectionsKt.last(hull), point) <= 0.0F)) {
                    break;
                }
                hull.remove(hull.size() - 1);
            }
            hull.add(point);
        }
        return hull;
    }

    // Clips the subject polygon by each side of the clip quad and returns the remaining area.
    public static float intersectionArea(List subject, List clip) {
        // Clips the subject against each side of clip, Sutherland–Hodgman style. clip must have
        // four corners (hence the % 4) in positive order, because a point counts as inside when
        // cross(edgeStart, edgeEnd, point) >= 0. The result keeps the subject's orientation, so
        // the returned area is signed.
        int size = clip.size();
        List current = subject;
        int side = 0;
        while (side < size) {
            PagePhotoPoint edgeStart = (PagePhotoPoint) clip.get(side);
            side++;
            PagePhotoPoint edgeEnd = (PagePhotoPoint) clip.get(side % 4);
            ArrayList clipped = new ArrayList<>();
            int count = current.size();
            int vertex = 0;
            while (vertex < count) {
                PagePhotoPoint from = (PagePhotoPoint) current.get(vertex);
                vertex++;
                PagePhotoPoint to = (PagePhotoPoint) current.get(vertex % current.size());
                float fromSide = cross(edgeStart, edgeEnd, from);
                float toSide = cross(edgeStart, edgeEnd, to);
                // When a subject edge crosses the clip line, t = fromSide / (fromSide - toSide)
                // places the crossing point; fromSide 2 and toSide -6 give t = 0.25. The signs
                // differ whenever this runs, so the denominator is never zero.
                if ((fromSide >= 0.0F ? 1 : 0) != (toSide >= 0.0F ? 1 : 0)) {
                    float t = fromSide / (fromSide - toSide);
                    float fromX = from.x;
                    float x = (to.x - fromX) * t + fromX;
                    float fromY = from.y;
                    float y = (to.y - fromY) * t + fromY;
                    clipped.add(new PagePhotoPoint(x, y));
                }
                // The end point is kept whenever it is inside. An edge running wholly inside
                // therefore adds only its end, and an edge leaving the inside adds only the
                // crossing.
                if (toSide >= 0.0F) {
                    clipped.add(to);
                }
            }
            current = clipped;
        }
        return polygonArea(current);
    }

    public static boolean isValidQuad(List quad) {
        // Works in pixel units. Normalized quads have areas below 1 and always fail the 4.0 test,
        // so callers scale them first. A quad in negative order also fails here.
        if (polygonArea(quad) >= 4.0F) {
            IntProgression indices = CollectionsKt.getIndices(quad);
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator iterator = indices.iterator();
                while (((IntProgressionIterator) iterator).hasNext()) {
                    int index = ((IntProgressionIterator) iterator).nextInt();
                    PagePhotoPoint first = (PagePhotoPoint) quad.get(index);
                    PagePhotoPoint second = (PagePhotoPoint) quad.get((index + 1) % 4);
                    PagePhotoPoint third = (PagePhotoPoint) quad.get((index + 2) % 4);
                    float side = distance(first, second);
                    // Every side must be at least 2 long, and each corner turn must be positive
                    // with cross > |side| * |next side| * 0.01. Since the cross product is |a| |b|
                    // sin θ, this asks for sin θ > 0.01, a turn of more than about 0.57 degrees.
                    // Any reflex or nearly straight corner rejects the quad.
                    if (!(side >= 2.0F) || !(cross(first, second, third) > distance(second, third) * (side * 0.01F))) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    // Checks a warped crop for a card-like aspect, an even border and a varied interior.
    public static boolean hasCardLayout(Polygon polygon, List quad, ResponseCallback grid, ResponseCallback warped) {
        // The normalized polygon must cover at least 36% of the image. warped holds the cropped
        // pixels as int[], and grid is the blurred detection grid that scoreQuad reads with the
        // grid-pixel quad.
        if (!(polygonArea(polygon.points) < 0.36F)) {
            int width = warped.expectedStatus;
            int[] pixels = (int[]) warped.continuation;
            int height = warped.maxBytes;
            float aspect = (float) width / height;
            // Accepts only landscape crops whose width / height is between 1.25 and 2.4, and only
            // when the weakest side of the quad still has a support of 0.68 or more.
            if (1.25F <= aspect && aspect <= 2.4F && !(scoreQuad(quad, grid).minSupport < 0.68F)) {
                int marginX = Math.max(2, width / 24);
                int marginY = Math.max(2, height / 24);
                int topRow = marginY * width;
                // The reference brightness is taken at the pixel inset from the top-left corner by
                // the margins, which are one twenty-fourth of each size and at least 2. A
                // reference below 108 rejects the crop.
                int reference = luma(pixels[topRow + marginX]);
                if (reference >= 108) {
                    IntProgression steps = new IntRange(1, 9);
                    int uniformBorder;
                    if (steps instanceof Collection && ((Collection) steps).isEmpty()) {
                        uniformBorder = 0;
                    } else {
                        Iterator iterator = steps.iterator();
                        uniformBorder = 0;
                        sample: while (((IntProgressionIterator) iterator).hasNext()) {
                            Integer[] border = new Integer[4];
                            int step = ((IntProgressionIterator) iterator).nextInt();
                            // Each step places four probes at step tenths of the size: on the
                            // inset top and bottom rows at x = step * width / 10, and on the inset
                            // left and right columns at y = step * height / 10. A step counts as
                            // uniform only when all four lumas lie within 22 of the reference.
                            int x = step * width / 10;
                            int y = step * height / 10;
                            border[0] = topRow + x;
                            border[1] = (height - marginY - 1) * width + x;
                            int rowStart = y * width;
                            border[2] = rowStart + marginX;
                            border[3] = rowStart + width - marginX - 1;
                            List borderIndices = ArraysKt.asList(border);
                            if (!borderIndices.isEmpty()) {
                                Iterator borderIterator = borderIndices.iterator();
                                while (borderIterator.hasNext()) {
                                    if (Math.abs(luma(pixels[((Number) borderIterator.next()).intValue()]) - reference) > 22) {
                                        continue sample;
                                    }
                                }
                            }
                            if (++uniformBorder < 0) {
                                CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    Iterator rowIterator = new IntRange(2, 8).iterator();
                    int varied = 0;
                    while (((IntProgressionIterator) rowIterator).hasNext()) {
                        int row = ((IntProgressionIterator) rowIterator).nextInt();
                        IntProgression columns = new IntRange(2, 8);
                        int rowVaried;
                        if (columns instanceof Collection && ((Collection) columns).isEmpty()) {
                            rowVaried = 0;
                        } else {
                            Iterator columnIterator = columns.iterator();
                            rowVaried = 0;
                            while (((IntProgressionIterator) columnIterator).hasNext()) {
                                int column = ((IntProgressionIterator) columnIterator).nextInt();
                                // Interior probes sit at row and column tenths taken from the
                                // values of e11(2, 8, 1). A probe counts as varied when its luma
                                // differs from the reference by more than 30.
                                int rowStart = row * height / 10 * width;
                                if (Math.abs(luma(pixels[column * width / 10 + rowStart]) - reference) > 30 && ++rowVaried < 0) {
                                    CollectionsKt.throwCountOverflow();
                                    throw null;
                                }
                            }
                        }
                        varied += rowVaried;
                    }
                    // Needs at least 7 uniform border steps and 8 varied interior probes, that is,
                    // an even frame around some content.
                    if (uniformBorder >= 7 && varied >= 8) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int luma(int color) {
        int weightedRed = red(color) * 77;
        // The weights 77, 150 and 29 sum to 256, so >>> 8 divides by 256 and the +128 rounds to
        // nearest. White gives (255 * 256 + 128) >>> 8 = 255 and black gives 0. The result stays
        // in 0..255, which the 256-bin histograms rely on.
        return (color & 0xff) * 29 + (green(color) * 150 + weightedRed) + 128 >>> 8;
    }

    public static ArrayList normalizeQuad(int width, List quad, int height) {
        // Maps grid pixels 0..width - 1 and 0..height - 1 onto 0..1, the inverse of scaleToPixels,
        // so the far corner (width - 1, height - 1) becomes (1, 1).
        ArrayList normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(quad, 10));
        for (PagePhotoPoint point : (List<PagePhotoPoint>) quad) {
            normalized.add(new PagePhotoPoint(point.x / (width - 1), point.y / (height - 1)));
        }
        return normalized;
    }

    // Intersection over union of two polygons.
    public static float iou(List first, List second) {
        // Intersection over union from signed areas, so both polygons must share the same
        // orientation. Two unit squares offset by half a side give 0.5 / (1 + 1 - 0.5) ≈ 0.33.
        float intersection = intersectionArea(first, second);
        float firstArea = polygonArea(first);
        return intersection / (polygonArea(second) + firstArea - intersection);
    }

    public static ArrayList scaleToPixels(int width, List quad, int height) {
        // Returns null unless both sizes are at least 2, there are exactly four points, every
        // coordinate lies in [0, 1] and the scaled quad passes isValidQuad. findCard calls this
        // with 1001 x 1001 purely as a test: the coordinates scaled by 1000 must form a valid
        // quad.
        if (width >= 2 && height >= 2 && quad.size() == 4) {
            if (!quad.isEmpty()) {
                for (PagePhotoPoint point : (List<PagePhotoPoint>) quad) {
                    float x = point.x;
                    if (0.0F <= x && x <= 1.0F) {
                        float y = point.y;
                        if (0.0F <= y && y <= 1.0F) {
                            continue;
                        }
                    }
                    return null;
                }
            }
            ArrayList scaled = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(quad, 10));
            for (PagePhotoPoint point : (List<PagePhotoPoint>) quad) {
                scaled.add(new PagePhotoPoint(point.x * (width - 1), point.y * (height - 1)));
            }
            if (isValidQuad(scaled)) {
                return scaled;
            }
        }
        return null;
    }

    public static boolean isPlausibleQuad(int width, List quad, int height) {
        // Works in pixel coordinates: the quad must pass isValidQuad and every corner must lie
        // inside the image.
        if (isValidQuad(quad)) {
            if (!quad.isEmpty()) {
                for (PagePhotoPoint point : (List<PagePhotoPoint>) quad) {
                    float x = point.x;
                    if (0.0F <= x && x <= width - 1.0F) {
                        float y = point.y;
                        if (0.0F <= y && y <= height - 1.0F) {
                            continue;
                        }
                    }
                    return false;
                }
            }
            IntProgression indices = CollectionsKt.getIndices(quad);
            ArrayList sides = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();
            while (((IntProgressionIterator) iterator).hasNext()) {
                int index = ((IntProgressionIterator) iterator).nextInt();
                sides.add(Float.valueOf(distance((PagePhotoPoint) quad.get(index), (PagePhotoPoint) quad.get((index + 1) % 4))));
            }
            Iterator sideIterator = sides.iterator();
            if (sideIterator.hasNext()) {
                float shortest = ((Number) sideIterator.next()).floatValue();
                while (sideIterator.hasNext()) {
                    shortest = Math.min(shortest, ((Number) sideIterator.next()).floatValue());
                }
                float imageArea = (float) width * height;
                int nearBorder;
                if (quad.isEmpty()) {
                    nearBorder = 0;
                } else {
                    Iterator pointIterator = quad.iterator();
                    nearBorder = 0;
                    while (pointIterator.hasNext()) {
                        PagePhotoPoint point = (PagePhotoPoint) pointIterator.next();
                        float x = point.x;
                        float y = point.y;
                        // minOf takes x together with the distances to the top, right and bottom
                        // borders. A corner counts as near a border when the result is at most 2.
                        if (ComparisonsKt.minOf(x, new float[]{y, width - 1 - x, height - 1 - y}) <= 2.0F && ++nearBorder < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
                float minArea = 0.012F * imageArea;
                float area = polygonArea(quad);
                // The area must be between 1.2% and 97% of the image, and the shortest side at
                // least 5.5% of the shorter image size. For a 760 x 570 grid that means an area
                // from about 5198 to 420204 square pixels and a shortest side of at least 31.35.
                if (minArea <= area && area <= imageArea * 0.97F && shortest >= Math.min(width, height) * 0.055F) {
                    Iterator longestIterator = sides.iterator();
                    if (!longestIterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    float longest = ((Number) longestIterator.next()).floatValue();
                    while (longestIterator.hasNext()) {
                        longest = Math.max(longest, ((Number) longestIterator.next()).floatValue());
                    }
                    // The longest side must be under five times the shortest, and at most two
                    // corners may sit near the border.
                    if (longest < 5.0F * shortest && nearBorder < 3) {
                        return true;
                    }
                }
            } else {
                throw new NoSuchElementException();
            }
        }
        return false;
    }

    // Reads the bitmap (or the given part of it) into a pixel grid whose longer side is at most maxSide.
    public static ResponseCallback downscaleToPixels(Bitmap bitmap, int maxSide, Rect rect) {
        // Hardware bitmaps cannot be read with getPixels, so on API 26 and up they are first
        // copied to ARGB_8888. The copy is recycled in the finally block however this branch ends.
        if (Build.VERSION.SDK_INT >= 26 && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap copy = bitmap.copy(config, false);
            if (copy != null) {
                ResponseCallback result;
                try {
                    int width;
                    if (rect != null) {
                        width = rect.width();
                    } else {
                        width = copy.getWidth();
                    }
                    int height;
                    if (rect != null) {
                        height = rect.height();
                    } else {
                        height = copy.getHeight();
                    }
                    // The scale is at most 1, so small bitmaps are never enlarged. A 4000 x 3000
                    // bitmap with maxSide 760 gives a scale of 0.19 and a 760 x 570 grid. Each
                    // size is kept at least 1.
                    float scale = Math.min(1.0F, (float) maxSide / Math.max(width, height));
                    int scaledWidth = MathKt.roundToInt(width * scale);
                    if (scaledWidth < 1) {
                        scaledWidth = 1;
                    }
                    int scaledHeight = MathKt.roundToInt(height * scale);
                    if (scaledHeight < 1) {
                        scaledHeight = 1;
                    }
                    Bitmap scaled;
                    if (rect == null) {
                        scaled = Bitmap.createScaledBitmap(copy, scaledWidth, scaledHeight, true);
                    } else {
                        scaled = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
                        // With a rect, only that region is drawn, scaled into the target. Flag 2
                        // is Paint.FILTER_BITMAP_FLAG, which smooths the sampling.
                        new Canvas(scaled).drawBitmap(copy, rect, new Rect(0, 0, scaledWidth, scaledHeight), new Paint(2));
                    }
                    int count = scaledWidth * scaledHeight;
                    try {
                        int[] pixels = new int[count];
                        scaled.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                        result = new ResponseCallback(scaledWidth, scaledHeight, pixels);
                    } finally {
                        // createScaledBitmap can return its source when the size is unchanged, so
                        // the scaled bitmap is recycled only when it is a different object.
                        if (scaled != copy) {
                            scaled.recycle();
                        }
                    }
                } finally {
                    copy.recycle();
                }
                return result;
            }
            throw new IllegalStateException("Required value was null.");
        }
        int width;
        if (rect != null) {
            width = rect.width();
        } else {
            width = bitmap.getWidth();
        }
        int height;
        if (rect != null) {
            height = rect.height();
        } else {
            height = bitmap.getHeight();
        }
        float scale = Math.min(1.0F, (float) maxSide / Math.max(width, height));
        int scaledWidth = MathKt.roundToInt(width * scale);
        if (scaledWidth < 1) {
            scaledWidth = 1;
        }
        int scaledHeight = MathKt.roundToInt(height * scale);
        if (scaledHeight < 1) {
            scaledHeight = 1;
        }
        Bitmap scaled;
        if (rect == null) {
            scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        } else {
            scaled = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            new Canvas(scaled).drawBitmap(bitmap, rect, new Rect(0, 0, scaledWidth, scaledHeight), new Paint(2));
        }
        int count = scaledWidth * scaledHeight;
        try {
            int[] pixels = new int[count];
            scaled.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
            return new ResponseCallback(scaledWidth, scaledHeight, pixels);
        } finally {
            // The same guard applies on the non-hardware path, so the caller's bitmap is never
            // recycled here.
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
    }

    // First histogram bin whose cumulative count passes the given fraction of all samples.
    public static int percentileIndex(int[] histogram, int count, double fraction) {
        // target is the 0-based rank floor(fraction * (count - 1)); the first bin whose running
        // total exceeds it holds that rank. With 101 samples and fraction 0.5 the target is 50, so
        // the bin holding the 51st sample is returned. If the totals never pass the target, the
        // last bin is returned.
        int target = (int) Math.floor(fraction * (count - 1));
        int length = histogram.length;
        int cumulative = 0;
        for (int bin = 0; bin < length; bin++) {
            cumulative += histogram[bin];
            if (cumulative > target) {
                return bin;
            }
        }
        return histogram.length - 1;
    }

    // Perspective-corrects the polygon out of the bitmap; the aspect ratio is estimated from the homography.
    public static Bitmap warpCard(Bitmap bitmap, Polygon polygon, boolean enhance, int maxWidth, int maxHeight) {
        // Returns null for a recycled bitmap, for corners that scaleToPixels rejects, for a failed
        // homography, or for a non-finite aspect.
        if (!bitmap.isRecycled()) {
            List points = polygon.points;
            ArrayList corners = scaleToPixels(bitmap.getWidth(), points, bitmap.getHeight());
            if (corners != null) {
                float[] source = new float[8];
                for (int index = 0; index < 8; index++) {
                    PagePhotoPoint corner = (PagePhotoPoint) corners.get(index / 2);
                    // Adds 0.5 to move the corners to pixel centres, matching the 0.5 insets of
                    // the target corners in renderWarped.
                    source[index] = (index % 2 == 0 ? corner.x : corner.y) + 0.5F;
                }
                float[] centered = new float[8];
                for (int index = 0; index < 8; index++) {
                    // The corners are centred on the image middle, so the homography below can be
                    // read as coming from a camera whose principal point is the image centre.
                    centered[index] = source[index] - (index % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight()) / 2.0F;
                }
                Matrix matrix = new Matrix();
                // Maps the unit square onto the centred quad. getValues returns the 3 x 3 matrix
                // row by row, so entries (0, 3, 6) and (1, 4, 7) are the images of the square's x
                // and y directions.
                if (matrix.setPolyToPoly(UNIT_SQUARE, 0, centered, 0, 4)) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    double perspective = (double) values[6] * values[7];
                    double firstProduct = (double) values[0] * values[1];
                    double productSum = (double) values[3] * values[4] + firstProduct;
                    double focal;
                    if (Math.abs(perspective) > 0.005) {
                        // If the card is a true rectangle, its two axes are perpendicular in 3-D.
                        // That gives v0 * v1 + v3 * v4 + v6 * v7 * f² = 0, so f = sqrt(-(v0 v1 +
                        // v3 v4) / (v6 v7)). When |v6 v7| is at most 0.005, the perspective is too
                        // weak to solve and f stays NaN.
                        focal = Math.sqrt(-productSum / perspective);
                    } else {
                        focal = Double.NaN;
                    }
                    double maxSideLength = maxSide;
                    double focalRatio = focal / maxSideLength;
                    // A focal length outside 0.55 to 2 times the long image side, or a NaN, which
                    // fails both tests, is replaced by 0.95 times that side.
                    if (!(0.55 <= focalRatio) || !(focalRatio <= 2.0)) {
                        focal = 0.95 * maxSideLength;
                    }
                    IntProgression indices = CollectionsKt.getIndices(corners);
                    ArrayList sides = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator iterator = indices.iterator();
                    while (((IntProgressionIterator) iterator).hasNext()) {
                        int index = ((IntProgressionIterator) iterator).nextInt();
                        sides.add(Float.valueOf(distance((PagePhotoPoint) corners.get(index), (PagePhotoPoint) corners.get((index + 1) % 4))));
                    }
                    // Sides 0 and 2 (corners 0–1 and 2–3) give the width and sides 1 and 3 give
                    // the height; the larger side of each pair is used.
                    double sideWidth = Math.max(((Number) sides.get(0)).floatValue(), ((Number) sides.get(2)).floatValue());
                    double sideHeight = Math.max(((Number) sides.get(1)).floatValue(), ((Number) sides.get(3)).floatValue());
                    double sideRatio = sideWidth / sideHeight;
                    // The aspect is the ratio of the lengths of the two axis vectors after their
                    // third component is scaled by the focal length. It is passed to ni.f with the
                    // bounds sideRatio / 3 and sideRatio * 3.
                    double aspect = RangesKt.coerceIn(Math.hypot(Math.hypot(values[0], values[3]), values[6] * focal)
                            / Math.hypot(Math.hypot(values[1], values[4]), focal * values[7]), sideRatio / 3.0, sideRatio * 3.0);
                    // Rejects an infinite or NaN aspect, since NaN fails this comparison.
                    if (Math.abs(aspect) <= Double.MAX_VALUE) {
                        double area = sideWidth * sideHeight;
                        // Keeps the area sideWidth * sideHeight while applying the aspect. Sides
                        // of 800 and 500 with aspect 1.6 give sqrt(640000) = 800 by sqrt(250000) =
                        // 500.
                        double outWidth = Math.sqrt(area * aspect);
                        double outHeight = Math.sqrt(area / aspect);
                        // The scale starts at 1, so the crop is never enlarged, and it must then
                        // fit maxWidth and maxHeight. Because outWidth * outHeight equals area,
                        // the sqrt(1.2E07 / area) limit keeps the pixel count at or below 12
                        // million.
                        double[] limits = {maxWidth / outWidth, maxHeight / outHeight, Math.sqrt(1.2E07 / area)};
                        double scale = 1.0;
                        for (int index = 0; index < 3; index++) {
                            scale = Math.min(scale, limits[index]);
                        }
                        int targetWidth = MathKt.roundToInt(outWidth * scale);
                        if (targetWidth < 2) {
                            targetWidth = 2;
                        }
                        int targetHeight = MathKt.roundToInt(outHeight * scale);
                        if (targetHeight < 2) {
                            targetHeight = 2;
                        }
                        if (Build.VERSION.SDK_INT >= 26 && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                            if (copy != null) {
                                Bitmap result;
                                try {
                                    if (!enhance) {
                                        result = renderWarped(copy, source, targetWidth, targetHeight, 0);
                                    } else {
                                        // The enhanced path first renders a preview whose long
                                        // side is at most 1440 and asks ImageStats.detectRotation
                                        // for a rotation from its pixels. It then renders the full
                                        // size with that rotation and runs equalizeLighting on it
                                        // in place. A failed render yields null.
                                        float previewScale = Math.min(1.0F, 1440.0F / Math.max(targetWidth, targetHeight));
                                        int previewWidth = MathKt.roundToInt(targetWidth * previewScale);
                                        if (previewWidth < 2) {
                                            previewWidth = 2;
                                        }
                                        int previewHeight = MathKt.roundToInt(targetHeight * previewScale);
                                        if (previewHeight < 2) {
                                            previewHeight = 2;
                                        }
                                        Bitmap preview = renderWarped(copy, source, previewWidth, previewHeight, 0);
                                        if (preview != null) {
                                            int rotation;
                                            try {
                                                int[] previewPixels = new int[previewWidth * previewHeight];
                                                preview.getPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
                                                rotation = ImageStats.detectRotation(previewWidth, previewHeight, previewPixels);
                                            } finally {
                                                preview.recycle();
                                            }
                                            result = renderWarped(copy, source, targetWidth, targetHeight, rotation);
                                            if (result != null) {
                                                equalizeLighting(result);
                                                return result;
                                            }
                                        }
                                        result = null;
                                    }
                                } finally {
                                    copy.recycle();
                                }
                                return result;
                            }
                            throw new IllegalStateException("Required value was null.");
                        }
                        if (!enhance) {
                            return renderWarped(bitmap, source, targetWidth, targetHeight, 0);
                        }
                        float previewScale = Math.min(1.0F, 1440.0F / Math.max(targetWidth, targetHeight));
                        int previewWidth = MathKt.roundToInt(targetWidth * previewScale);
                        if (previewWidth < 2) {
                            previewWidth = 2;
                        }
                        int previewHeight = MathKt.roundToInt(targetHeight * previewScale);
                        if (previewHeight < 2) {
                            previewHeight = 2;
                        }
                        Bitmap preview = renderWarped(bitmap, source, previewWidth, previewHeight, 0);
                        if (preview != null) {
                            int rotation;
                            try {
                                int[] previewPixels = new int[previewWidth * previewHeight];
                                preview.getPixels(previewPixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
                                rotation = ImageStats.detectRotation(previewWidth, previewHeight, previewPixels);
                            } finally {
                                preview.recycle();
                            }
                            Bitmap result = renderWarped(bitmap, source, targetWidth, targetHeight, rotation);
                            if (result != null) {
                                equalizeLighting(result);
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static int red(int color) {
        return color >>> 16 & 0xff;
    }

    // Maps the source corners onto a new bitmap, rotating the target corners by the given number of quarter turns.
    public static Bitmap renderWarped(Bitmap bitmap, float[] source, int width, int height, int rotation) {
        int outWidth;
        // Any nonzero rotation swaps the output width and height.
        if (rotation == 0) {
            outWidth = width;
        } else {
            outWidth = height;
        }
        if (rotation != 0) {
            height = width;
        }
        float right = outWidth;
        float rightCenter = right - 0.5F;
        float bottom = height;
        float bottomCenter = bottom - 0.5F;
        float[] target = new float[8];
        int index = 0;
        target[0] = 0.5F;
        target[1] = 0.5F;
        target[2] = rightCenter;
        target[3] = 0.5F;
        target[4] = rightCenter;
        target[5] = bottomCenter;
        target[6] = 0.5F;
        target[7] = bottomCenter;
        float[] rotated = new float[8];
        for (; index < 8; index++) {
            // Shifts the target corner list by rotation corners. For rotation 1, source corner 0
            // goes to target corner 1 (top right), corner 1 goes to corner 2, and so on. The +8
            // keeps the index non-negative for rotations down to -4.
            rotated[index] = target[(rotation * 2 + index + 8) % 8];
        }
        Matrix matrix = new Matrix();
        // setPolyToPoly returns false when it finds no mapping for the four point pairs, and then
        // no bitmap is made.
        if (!matrix.setPolyToPoly(source, 0, rotated, 0, 4)) {
            return null;
        }
        Shader.TileMode mode;
        // CLAMP repeats the edge pixels for any output point that maps outside the source. The
        // shader's local matrix carries the source corners onto the target corners.
        Shader shader = new BitmapShader(bitmap, mode = Shader.TileMode.CLAMP, mode);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(2);
        paint.setShader(shader);
        Bitmap result = Bitmap.createBitmap(outWidth, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawRect(0.0F, 0.0F, right, bottom, paint);
        return result;
    }

    /**
     * Returns the candidate polygons in normalized coordinates. A recycled bitmap is not scanned.
     */
    public static DetectionResult detectCards(Bitmap bmp) {
        boolean recycled = bmp.isRecycled();
        List result = CollectionsKt.emptyList();
        if (!recycled && !bmp.isRecycled()) {
            // Uses the same 760-pixel blurred grid as findCard, so quads from both entry points
            // share one coordinate space.
            ResponseCallback pixelProxy = downscaleToPixels(bmp, 760, null);
            ResponseCallback grid = toPixelGrid(pixelProxy.expectedStatus, pixelProxy.maxBytes, (int[]) pixelProxy.continuation);
            int h = grid.maxBytes;
            int w = grid.expectedStatus;
            Number widthNumber = grid.expectedStatus;
            Number heightNumber = grid.maxBytes;
            int gridWidth = widthNumber.intValue();
            int gridHeight = heightNumber.intValue();
            ArrayList found = INSTANCE.findQuads(grid);
            ArrayList quads = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(found, 10));
            for (List quad : (ArrayList<List>) found) {
                // Converts each grid quad to normalized coordinates, keeping the order in which
                // findQuads returned them.
                quads.add(normalizeQuad(gridWidth, quad, gridHeight));
            }
            List best = (List) CollectionsKt.firstOrNull(quads);
            if (best != null) {
                Iterator iterator = quads.iterator();
                Object candidate;
                List q;
                float bestArea;
                float areaRatio;
                do {
                    if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                    }
                    candidate = iterator.next();
                    q = (List) candidate;
                    bestArea = polygonArea(best);
                    areaRatio = bestArea / polygonArea(q);
                } while (!(areaRatio >= 0.55F) || !(areaRatio <= 0.94F) || !(intersectionArea(best, q) >= bestArea * 0.95F));
                List match = (List) candidate;
                if (match == null) {
                    List fallback = (List) CollectionsKt.firstOrNull(quads);
                }
                // Two quads count as the same when every corner pair lies within 0.4% of the short
                // grid side, measured in grid pixels; a 760 x 570 grid gives 2.28 pixels.
                float threshold = Math.min(w, h) * 0.004F;
                ArrayList uniques = new ArrayList<>();
                nextQuad: for (List quad : (ArrayList<List>) quads) {
                    if (!uniques.isEmpty()) {
                        for (List unique : (ArrayList<List>) uniques) {
                            Iterable indices = CollectionsKt.getIndices(quad);
                            int same;
                            compare: {
                                if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                                    Iterator indexIterator = indices.iterator();
                                    while (indexIterator.hasNext()) {
                                        int index = ((IntProgressionIterator) indexIterator).nextInt();
                                        // Corners are compared index by index, so the same shape
                                        // listed from a different starting corner does not count
                                        // as a duplicate.
                                        if (!((float) Math.hypot((((PagePhotoPoint) quad.get(index)).x
                                                - ((PagePhotoPoint) unique.get(index)).x) * (w - 1),
                                                (((PagePhotoPoint) quad.get(index)).y - ((PagePhotoPoint) unique.get(index)).y) * (h - 1))
                                                <= threshold)) {
                                            same = 0;
                                            break compare;
                                        }
                                    }
                                }
                                same = 1;
                            }
                            if (same != 0) {
                                continue nextQuad;
                            }
                        }
                    }
                    uniques.add(quad);
                }
                vv1 preferred = new vv1(match, 0);
                wv1 preferredFirst = new wv1(preferred, null, null);
                va comparator = new va(preferredFirst, null);
                // Orders the distinct quads with an xv1 built from a comparator that wraps match,
                // together with the grid size and the grid.
                List sortedQuads = CollectionsKt.sortedWith(uniques, new xv1(comparator, w, h, grid));
                Iterable bestQuad = (List) CollectionsKt.firstOrNull(sortedQuads);
                done: {
                    if (bestQuad != null) {
                        // With three or more quads, the result comes from gv.K0(3, sortedQuads).
                        // With fewer, a grown copy of bestQuad may be added as another choice.
                        if (sortedQuads.size() >= 3) {
                            result = CollectionsKt.take(sortedQuads, 3);
                        } else {
                            ArrayList xs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bestQuad, 10));
                            for (PagePhotoPoint point : (Iterable<PagePhotoPoint>) bestQuad) {
                                xs.add(Float.valueOf(point.x));
                            }
                            float centerX = (float) CollectionsKt.averageOfFloat(xs);
                            ArrayList ys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bestQuad, 10));
                            for (PagePhotoPoint point : (Iterable<PagePhotoPoint>) bestQuad) {
                                ys.add(Float.valueOf(point.y));
                            }
                            float centerY = (float) CollectionsKt.averageOfFloat(ys);
                            // The best quad grown by 5% around its centre.
                            ArrayList expanded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bestQuad, 10));
                            for (PagePhotoPoint point : (Iterable<PagePhotoPoint>) bestQuad) {
                                expanded.add(new PagePhotoPoint((point.x - centerX) * 1.05F + centerX, (point.y - centerY) * 1.05F + centerY));
                            }
                            // The grown quad must stay inside [0, 1] and pass isPlausibleQuad in
                            // grid pixels; otherwise the sorted list is returned as it is.
                            ArrayList expandedPixels = scaleToPixels(w, expanded, h);
                            if (expandedPixels != null && isPlausibleQuad(w, expandedPixels, h)) {
                                notDuplicate: {
                                    if (!sortedQuads.isEmpty()) {
                                        Iterator quadIterator = sortedQuads.iterator();
                                        ArrayList pixels;
                                        do {
                                            if (!quadIterator.hasNext()) {
                                                break notDuplicate;
                                            }
                                            pixels = scaleToPixels(w, (List) quadIterator.next(), h);
                                        } while (!(iou(pixels, expandedPixels) >= 0.97F));
                                        result = sortedQuads;
                                        break done;
                                    }
                                }
                                result = CollectionsKt.plus(CollectionsKt.listOf(expanded), sortedQuads);
                            } else {
                                result = sortedQuads;
                            }
                        }
                    }
                }
            }
            // Wraps each normalized quad in a Polygon for the result.
            ArrayList polygons = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(result, 10));
            for (List quad : (List<List>) result) {
                polygons.add(new Polygon(quad));
            }
            return new DetectionResult(polygons, null, true, 2);
        }
        return new DetectionResult(result, null, false, 6);
    }

    /**
     * Returns a CropResult for the first accepted quad, or null when none is accepted. With
     * strictDetection it first tries for one refined quad under tighter rules.
     */
    public final CropResult findCard(Bitmap bmp, boolean strictDetection) {
        try {
            ResponseCallback pixelProxy = downscaleToPixels(bmp, 760, null);
            ResponseCallback grid = toPixelGrid(pixelProxy.expectedStatus, pixelProxy.maxBytes, (int[]) pixelProxy.continuation);
            int h = grid.maxBytes;
            int w = grid.expectedStatus;
            ArrayList quads = findQuads(grid);
            if (strictDetection) {
                float width = w;
                float height = h;
                float imageAspect = width / height;
                ArrayList strictPolys = new ArrayList<>();
                for (List quad : (ArrayList<List>) quads) {
                    ArrayList normalizedQuad;
                    Polygon candidate = new Polygon(normalizedQuad = normalizeQuad(w, quad, h));
                    // Strict candidates must be valid when scaled by 1000 and must not touch any
                    // image border.
                    if (scaleToPixels(1001, normalizedQuad, 1001) != null && edgeLabels(candidate).isEmpty()) {
                        Iterator minXIterator = normalizedQuad.iterator();
                        if (!minXIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        float minX = ((PagePhotoPoint) minXIterator.next()).x;
                        while (minXIterator.hasNext()) {
                            minX = Math.min(minX, ((PagePhotoPoint) minXIterator.next()).x);
                        }
                        Iterator maxXIterator = normalizedQuad.iterator();
                        if (!maxXIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        float maxX = ((PagePhotoPoint) maxXIterator.next()).x;
                        while (maxXIterator.hasNext()) {
                            maxX = Math.max(maxX, ((PagePhotoPoint) maxXIterator.next()).x);
                        }
                        Iterator minYIterator = normalizedQuad.iterator();
                        if (!minYIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        float minY = ((PagePhotoPoint) minYIterator.next()).y;
                        while (minYIterator.hasNext()) {
                            minY = Math.min(minY, ((PagePhotoPoint) minYIterator.next()).y);
                        }
                        Iterator maxYIterator = normalizedQuad.iterator();
                        if (!maxYIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        float maxY = ((PagePhotoPoint) maxYIterator.next()).y;
                        while (maxYIterator.hasNext()) {
                            maxY = Math.max(maxY, ((PagePhotoPoint) maxYIterator.next()).y);
                        }
                        float centerX = (minX + maxX) / 2.0F;
                        float centerY = (minY + maxY) / 2.0F;
                        float quadWidth = maxX - minX;
                        float area = polygonArea(normalizedQuad);
                        // Strict geometry: the area must be 7.8% to 94% of the image, the bounding
                        // box at least 27% of the width, the box aspect in pixels at least 1.2,
                        // and the centre near the middle. imageAspect turns the normalized box
                        // back into pixel proportions: on a 760 x 570 grid, a box 0.5 by 0.5 has
                        // aspect 1.33 * 0.5 / 0.5 = 1.33 and passes. Quads under 16% of the area
                        // also need centreY between 0.28 and 0.64.
                        if (0.078F <= area && area <= 0.94F && quadWidth >= 0.27F && imageAspect * quadWidth / (maxY - minY) >= 1.2F && 0.31F <= centerX
                                && centerX <= 0.69F && 0.23F <= centerY && centerY <= 0.77F
                                && (area >= 0.16F || 0.28F <= centerY && centerY <= 0.64F)) {
                            // scoreQuad is given the grid-pixel quad. At least three strong sides
                            // and a minimum support of 0.4 are required before the costlier warp.
                            ScoreResult score = scoreQuad(quad, grid);
                            if (score.strongSides >= 3 && score.minSupport >= 0.4F) {
                                // Warps at up to 1080 pixels per side without enhancement and
                                // hands the pixels to ImageStats.looksLikeCard. The warped bitmap
                                // is recycled whether or not that call throws.
                                Bitmap warped = warpCard(bmp, candidate, false, 1080, 1080);
                                boolean accepted;
                                if (warped == null) {
                                    accepted = false;
                                } else {
                                    try {
                                        ResponseCallback warpedPixels = downscaleToPixels(warped, 1080, null);
                                        accepted = ImageStats.looksLikeCard((int[]) warpedPixels.continuation, warpedPixels.expectedStatus, warpedPixels.maxBytes, true);
                                    } finally {
                                        warped.recycle();
                                    }
                                }
                                if (!accepted) {
                                    candidate = null;
                                }
                            } else {
                                candidate = null;
                            }
                        } else {
                            candidate = null;
                        }
                    } else {
                        candidate = null;
                    }
                    if (candidate != null) {
                        strictPolys.add(candidate);
                    }
                }
                Polygon chosen = (Polygon) CollectionsKt.firstOrNull(strictPolys);
                refine: {
                    if (chosen != null) {
                        List points = chosen.points;
                        List others = CollectionsKt.drop(strictPolys, 1);
                        distinct: {
                            if (!others.isEmpty()) {
                                Iterator otherIterator = others.iterator();
                                do {
                                    if (!otherIterator.hasNext()) {
                                        break distinct;
                                    }
                                } while (!(iou(points, ((Polygon) otherIterator.next()).points) < 0.82F));
                                chosen = null;
                                break refine;
                            }
                        }
                        ArrayList pixels = scaleToPixels(w, points, h);
                        if (pixels != null) {
                            ArrayList corners = new ArrayList<>(pixels);
                            // Tries to move the top and bottom sides outwards onto a stronger edge.
                            for (Number number : (List<? extends Number>) ArraysKt.asList(new Integer[]{0, 2})) {
                                int start = number.intValue();
                                int next = (start + 1) % 4;
                                PagePhotoPoint from = (PagePhotoPoint) corners.get(start);
                                PagePhotoPoint to = (PagePhotoPoint) corners.get(next);
                                // For start 0 the side joins corners 0 and 1, with opposite
                                // corners 3 and 2; for start 2 it joins corners 2 and 3, with
                                // opposite corners 1 and 0. sideLength is the mean length of the
                                // two adjacent sides.
                                PagePhotoPoint fromOpposite = (PagePhotoPoint) corners.get((start + 3) % 4);
                                PagePhotoPoint toOpposite = (PagePhotoPoint) corners.get((start + 2) % 4);
                                float fromSide = distance(from, fromOpposite);
                                float sideLength = (distance(to, toOpposite) + fromSide) / 2.0F;
                                // A replacement side must beat, after its penalty, the larger of
                                // 48 and 0.4 times the current side's average contrast.
                                float best = Math.max(48.0F, new EdgeSegment(from, to).averageContrast(grid, -3, 3) * 0.4F);
                                EdgeLine bestLine = null;
                                for (int startPercent = 3; startPercent < 16; startPercent++) {
                                    // Start fractions run from 3 to 15 hundredths, and the end
                                    // fraction stays within 2 of the start and within 3..15. Start
                                    // 3 tries ends 3 to 5 and start 10 tries ends 8 to 12, so the
                                    // new side can tilt only slightly.
                                    int endPercent = Math.max(3, startPercent - 2);
                                    int maxPercent = Math.min(15, startPercent + 2);
                                    if (endPercent <= maxPercent) {
                                        while (true) {
                                            PagePhotoPoint[] ends = new PagePhotoPoint[2];
                                            float startT = startPercent / 100.0F;
                                            float startX;
                                            float startY;
                                            // Each end moves away from its opposite corner by the
                                            // fraction in hundredths.
                                            PagePhotoPoint shiftedStart = new PagePhotoPoint(((startX = from.x) - fromOpposite.x) * startT + startX,
                                                    ((startY = from.y) - fromOpposite.y) * startT + startY);
                                            ends[0] = shiftedStart;
                                            float endT = endPercent / 100.0F;
                                            float endX;
                                            float endY;
                                            PagePhotoPoint shiftedEnd = new PagePhotoPoint(((endX = to.x) - toOpposite.x) * endT + endX,
                                                    ((endY = to.y) - toOpposite.y) * endT + endY);
                                            ends[1] = shiftedEnd;
                                            List endList = ArraysKt.asList(ends);
                                            check: {
                                                if (!endList.isEmpty()) {
                                                    for (PagePhotoPoint end : (List<PagePhotoPoint>) endList) {
                                                        float x = end.x;
                                                        // Both shifted ends must stay at least 4 pixels
                                                        // inside the grid; width and height here are the
                                                        // grid size.
                                                        if (4.0F <= x && x <= width - 5.0F) {
                                                            float y = end.y;
                                                            if (4.0F <= y && y <= height - 5.0F) {
                                                                continue;
                                                            }
                                                        }
                                                        break check;
                                                    }
                                                }
                                                EdgeSegment line = new EdgeSegment(shiftedStart, shiftedEnd);
                                                float contrast = line.averageContrast(grid, -3, 3);
                                                float shift = startPercent + endPercent;
                                                // Each hundredth of movement costs 0.45 of contrast:
                                                // contrast 70 with start 5 and end 6 scores 70 -
                                                // 0.45 * 11 = 65.05.
                                                float penalized = contrast - 0.45F * shift;
                                                if (!(penalized <= best)) {
                                                    // The probe offset is shift * sideLength / 400
                                                    // passed through s40.R and kept at least 3 pixels. A
                                                    // shift of 11 on sides of 400 pixels gives 11.
                                                    int offset = MathKt.roundToInt(shift * sideLength / 400.0F);
                                                    if (offset < 3) {
                                                        offset = 3;
                                                    }
                                                    IntProgression samples = new IntRange(1, 20);
                                                    int hits;
                                                    if (samples instanceof Collection && ((Collection) samples).isEmpty()) {
                                                        hits = 0;
                                                    } else {
                                                        Iterator sampleIterator = samples.iterator();
                                                        hits = 0;
                                                        while (((IntProgressionIterator) sampleIterator).hasNext()) {
                                                            int sample = ((IntProgressionIterator) sampleIterator).nextInt();
                                                            // Probes sit at sample / 21 of the new line's
                                                            // length, so sample values 1 and 20 land at about 5%
                                                            // and 95%.
                                                            float position = line.length * sample / 21.0F;
                                                            int pixel = line.sample(grid, position, offset);
                                                            // A probe misses when the pixel at the offset is
                                                            // dark and grey (luma under 115 and chroma under
                                                            // 92), or when the line's own edge strength there is
                                                            // under 30.
                                                            if (luma(pixel) < 115 && chroma(pixel) < 92 || line.edgeStrength(grid, position, 0) < 30) {
                                                                continue;
                                                            }
                                                            hits++;
                                                            if (hits < 0) {
                                                                CollectionsKt.throwCountOverflow();
                                                                throw null;
                                                            }
                                                        }
                                                    }
                                                    // At least 14 hits are required. The best surviving
                                                    // line becomes the new side, and its penalized score
                                                    // becomes the bar for later candidates.
                                                    if (hits >= 14) {
                                                        bestLine = new EdgeLine(shiftedStart, shiftedEnd);
                                                        best = penalized;
                                                    }
                                                }
                                            }
                                            if (endPercent == maxPercent) {
                                                break;
                                            }
                                            endPercent++;
                                        }
                                    }
                                }
                                if (bestLine != null) {
                                    corners.set(start, bestLine.start);
                                    corners.set(next, bestLine.end);
                                }
                            }
                            // The refined corners are kept only if they still form a valid quad;
                            // otherwise chosen keeps the unrefined polygon.
                            if (isValidQuad(corners)) {
                                chosen = new Polygon(normalizeQuad(w, corners, h));
                            }
                        }
                    } else {
                        chosen = null;
                    }
                }
                if (chosen != null) {
                    return new CropResult(chosen);
                }
            }
            if (!quads.isEmpty()) {
                for (List quad : (ArrayList<List>) quads) {
                    ArrayList normalizedQuad;
                    Polygon candidate = new Polygon(normalizedQuad = normalizeQuad(w, quad, h));
                    int accepted;
                    decided: {
                        rejected: {
                            // Fallback path: each quad is tried in findQuads order. It must be
                            // valid at 1000 scale and cover at least 22% of the image.
                            if (scaleToPixels(1001, normalizedQuad, 1001) != null && !(polygonArea(normalizedQuad) < 0.22F)) {
                                IntProgression indices = CollectionsKt.getIndices(normalizedQuad);
                                if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                                    Iterator indexIterator = indices.iterator();
                                    while (((IntProgressionIterator) indexIterator).hasNext()) {
                                        int index = ((IntProgressionIterator) indexIterator).nextInt();
                                        PagePhotoPoint from = (PagePhotoPoint) normalizedQuad.get(index);
                                        PagePhotoPoint to = (PagePhotoPoint) normalizedQuad.get((index + 1) % 4);
                                        float toX = to.x;
                                        float fromX = from.x;
                                        float fromY = from.y;
                                        // The image centre has to lie inside the quad.
                                        if (!((0.5F - fromY) * (toX - fromX) - (0.5F - fromX) * (to.y - fromY) > 0.0F)) {
                                            break rejected;
                                        }
                                    }
                                }
                                if (strictDetection && !edgeLabels(candidate).isEmpty()) {
                                    accepted = 0;
                                    break decided;
                                }
                                int large;
                                // A large quad, covering 35% of the area or more with at least
                                // three strong sides, is warped at up to 900 pixels per side;
                                // other quads at up to 640.
                                if (polygonArea(candidate.points) >= 0.35F && scoreQuad(quad, grid).strongSides >= 3) {
                                    large = 1;
                                } else {
                                    large = 0;
                                }
                                int size;
                                if (large != 0) {
                                    size = 900;
                                } else {
                                    size = 640;
                                }
                                Bitmap warped = warpCard(bmp, candidate, false, size, size);
                                if (warped != null) {
                                    ResponseCallback warpedPixels;
                                    Throwable error;
                                    try {
                                        warpedPixels = downscaleToPixels(warped, size, null);
                                    } catch (Throwable e) {
                                        error = e;
                                        warped.recycle();
                                        throw error;
                                    }
                                    int warpedHeight = warpedPixels.maxBytes;
                                    int warpedWidth = warpedPixels.expectedStatus;
                                    // The wide flag passed to looksLikeCard needs a large quad and
                                    // a warped width at least 1.25 times the height.
                                    boolean wide = large != 0 && warpedWidth >= warpedHeight * 1.25F;
                                    try {
                                        // Either looksLikeCard or hasCardLayout is enough for
                                        // acceptance. The warped bitmap is recycled on every path,
                                        // including when a call throws.
                                        if (!ImageStats.looksLikeCard((int[]) warpedPixels.continuation, warpedWidth, warpedHeight, wide) && !hasCardLayout(candidate, quad, grid, warpedPixels)) {
                                            accepted = 0;
                                        } else {
                                            accepted = 1;
                                        }
                                    } catch (Throwable e) {
                                        error = e;
                                        warped.recycle();
                                        throw error;
                                    }
                                    warped.recycle();
                                    break decided;
                                }
                            }
                        }
                        accepted = 0;
                    }
                    // The first accepted quad ends the search; when none is accepted, null is
                    // returned below.
                    if (accepted != 0) {
                        return new CropResult(candidate);
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            // Any Throwable is rethrown unchanged. sneakyThrow throws by itself, so the outer
            // throw never runs.
            throw sneakyThrow(thrown);
        }
    }

    // Thresholds luma and chroma at several percentiles, flood-fills the regions and keeps up to three distinct quads.
    public final ArrayList findQuads(ResponseCallback gray) {
        // The returned quads are in grid pixel coordinates, each starting at the corner with the
        // smallest x + y.
        int w = gray.expectedStatus;
        int h = gray.maxBytes;
        int[] pixels = (int[]) gray.continuation;
        int total = pixels.length;
        // values, state and stack are sized to the grid once and reused for every channel and
        // every threshold.
        int[] values = new int[total];
        byte[] state = new byte[total];
        int[] stack = new int[total];
        ArrayList candidates = new ArrayList<>();
        // The two entries are luma and chroma. Their values are used directly as histogram
        // indices, so they must lie in 0..255.
        for (Function1 channel : (List<Function1>) ArraysKt.asList(new Function1[]{(Function1<Integer, Integer>) DocumentScanner::luma,
                (Function1<Integer, Integer>) DocumentScanner::chroma})) {
            int[] histogram = new int[256];
            for (int i = 0; i < total; i++) {
                int value = ((Number) channel.invoke(pixels[i])).intValue();
                values[i] = value;
                histogram[value]++;
            }
            Iterable percentiles = ArraysKt.asList(new Double[]{0.1, 0.2, 0.3, 0.42, 0.55, 0.67, 0.77, 0.86, 0.94});
            ArrayList thresholds = new ArrayList<>();
            Iterator percentileIterator = percentiles.iterator();
            while (percentileIterator.hasNext()) {
                Integer[] pair = new Integer[2];
                // Each of the nine percentiles yields its bin and the next bin as thresholds,
                // added as a pair to thresholds.
                int index = percentileIndex(histogram, total, ((Number) percentileIterator.next()).doubleValue());
                pair[0] = index;
                pair[1] = index + 1;
                CollectionsKt.addAll(thresholds, ArraysKt.asList(pair));
            }
            Iterable distinctThresholds = CollectionsKt.toList(CollectionsKt.toMutableSet(thresholds));
            ArrayList usableThresholds = new ArrayList<>();
            for (Object threshold : distinctThresholds) {
                int value = ((Number) threshold).intValue();
                // A threshold of 0 would put every pixel in one class, so only thresholds from 1
                // to 255 are used.
                if (value > 0 && value <= 255) {
                    usableThresholds.add(threshold);
                }
            }
            for (Number number : (ArrayList<Number>) usableThresholds) {
                int threshold = number.intValue();
                for (int i = 0; i < total; i++) {
                    // State 1 marks pixels below the threshold, 2 marks those at or above it, and
                    // 0 marks pixels already assigned to a region.
                    state[i] = values[i] < threshold ? (byte) 1 : (byte) 2;
                }
                for (int i = 0; i < total; i++) {
                    byte current = state[i];
                    if (current != 0) {
                        // Breadth-first flood fill over 4-connected pixels of the same class. The
                        // stack array works as a queue: head walks forward while size appends. A
                        // pixel is set to 0 before it is queued, so each pixel is queued once and
                        // size never exceeds total. Afterwards stack[0..size) lists the region.
                        stack[0] = i;
                        state[i] = 0;
                        int size = 1;
                        int next;
                        for (int head = 0; head < size; head = next) {
                            next = head + 1;
                            int cur = stack[head];
                            int x = cur % w;
                            int y = cur / w;
                            if (x > 0) {
                                int neighbor = cur - 1;
                                if (state[neighbor] == current) {
                                    state[neighbor] = 0;
                                    stack[size] = neighbor;
                                    size++;
                                }
                            }
                            if (x < w - 1) {
                                int neighbor = cur + 1;
                                if (state[neighbor] == current) {
                                    state[neighbor] = 0;
                                    stack[size] = neighbor;
                                    size++;
                                }
                            }
                            if (y > 0) {
                                int neighbor = cur - w;
                                if (state[neighbor] == current) {
                                    state[neighbor] = 0;
                                    stack[size] = neighbor;
                                    size++;
                                }
                            }
                            if (y < h - 1) {
                                int neighbor = cur + w;
                                if (state[neighbor] == current) {
                                    state[neighbor] = 0;
                                    stack[size] = neighbor;
                                    size++;
                                }
                            }
                        }
                        float regionSize = size;
                        float totalPixels = total;
                        // Keeps regions between 0.9% and 97% of the grid; a 760 x 570 grid needs
                        // between 3899 and 420204 pixels.
                        if (!(regionSize < 0.009F * totalPixels) && !(regionSize > 0.97F * totalPixels)) {
                            // Records the topmost and bottommost region pixel of each column; h
                            // and -1 mark columns the region misses.
                            int[] minY = new int[w];
                            for (int column = 0; column < w; column++) {
                                minY[column] = h;
                            }
                            int[] maxY = new int[w];
                            for (int column = 0; column < w; column++) {
                                maxY[column] = -1;
                            }
                            for (int k = 0; k < size; k++) {
                                int cur = stack[k];
                                int column = cur % w;
                                int row = cur / w;
                                minY[column] = Math.min(minY[column], row);
                                maxY[column] = Math.max(maxY[column], row);
                            }
                            ArrayList quad = null;
                            if (w == 0) {
                                throw new NoSuchElementException("Array is empty.");
                            }
                            build: {
                                // Regions that span the full height at the left or right border are skipped.
                                if (minY[0] == 0) {
                                    if (w == 0) {
                                        throw new NoSuchElementException("Array is empty.");
                                    }
                                    if (maxY[0] == h - 1) {
                                        break build;
                                    }
                                }
                                if (w == 0) {
                                    throw new NoSuchElementException("Array is empty.");
                                }
                                int lastColumn = w - 1;
                                if (minY[lastColumn] == 0) {
                                    if (w == 0) {
                                        throw new NoSuchElementException("Array is empty.");
                                    }
                                    if (maxY[lastColumn] == h - 1) {
                                        break build;
                                    }
                                }
                                IntProgression columns = new IntRange(0, lastColumn);
                                ArrayList filledColumns = new ArrayList<>();
                                Iterator columnIterator = columns.iterator();
                                while (((IntProgressionIterator) columnIterator).hasNext()) {
                                    Object column = ((IntProgressionIterator) columnIterator).next();
                                    if (maxY[((Number) column).intValue()] >= 0) {
                                        filledColumns.add(column);
                                    }
                                }
                                ArrayList topPoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filledColumns, 10));
                                for (Number columnNumber : (ArrayList<Number>) filledColumns) {
                                    int column = columnNumber.intValue();
                                    // Top points run left to right, and the bottom points below
                                    // are read with previous(), walking the column list backward.
                                    // convexHull therefore keeps the upper envelope of one set and
                                    // the lower envelope of the other.
                                    topPoints.add(new PagePhotoPoint(column, minY[column]));
                                }
                                ArrayList topHull = convexHull(topPoints);
                                List reversedColumns = CollectionsKt.asReversed(filledColumns);
                                ArrayList bottomPoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(reversedColumns, 10));
                                ListIterator listIterator = filledColumns.listIterator(filledColumns.size());
                                while (true) {
                                    if (!listIterator.hasPrevious()) {
                                        break;
                                    }
                                    int column = ((Number) listIterator.previous()).intValue();
                                    bottomPoints.add(new PagePhotoPoint(column, maxY[column]));
                                }
                                // The two chains are combined through gv.C0, gv.Q0 and gv.N0 into
                                // hull; a hull with fewer than four points yields no quad.
                                List hull = CollectionsKt.toList(CollectionsKt.toMutableSet(CollectionsKt.plus(convexHull(bottomPoints), topHull)));
                                if (hull.size() >= 4) {
                                    float hullArea = polygonArea(hull);
                                    // The region must fill at least 58% of its hull, which rejects
                                    // shapes much thinner or more ragged than their outline.
                                    if (!(regionSize < 0.58F * hullArea)) {
                                        // Drops the flattest vertex until four corners remain.
                                        ArrayList reduced = new ArrayList<>(hull);
                                        // Each pass removes the vertex with the smallest cross
                                        // product with its two neighbours, meaning the flattest or
                                        // most inward corner. A point halfway along a straight
                                        // edge has cross 0 and goes before any real corner.
                                        while (reduced.size() > 4) {
                                            IntProgressionIterator vertexIndices = (IntProgressionIterator) CollectionsKt.getIndices(reduced).iterator();
                                            if (!vertexIndices.hasNext()) {
                                                throw new NoSuchElementException();
                                            }
                                            int flattest = vertexIndices.nextInt();
                                            if (vertexIndices.hasNext()) {
                                                float minTurn = cross((PagePhotoPoint) reduced.get((reduced.size() - 1 + flattest) % reduced.size()),
                                                        (PagePhotoPoint) reduced.get(flattest),
                                                        (PagePhotoPoint) reduced.get((flattest + 1) % reduced.size()));
                                                do {
                                                    int index = vertexIndices.nextInt();
                                                    float turn = cross((PagePhotoPoint) reduced.get((reduced.size() - 1 + index)
                                                            % reduced.size()), (PagePhotoPoint) reduced.get(index),
                                                            (PagePhotoPoint) reduced.get((index + 1) % reduced.size()));
                                                    if (Float.compare(minTurn, turn) > 0) {
                                                        minTurn = turn;
                                                        flattest = index;
                                                    }
                                                } while (vertexIndices.hasNext());
                                            }
                                            reduced.remove(flattest);
                                        }
                                        // The four remaining corners must keep at least 84% of the
                                        // hull area, so shapes that are not roughly four-sided are
                                        // dropped.
                                        if (polygonArea(reduced) < 0.84F * hullArea) {
                                            quad = null;
                                        } else {
                                            // Starts the quad at the corner nearest the top-left.
                                            IntProgressionIterator cornerIndices = (IntProgressionIterator) CollectionsKt.getIndices(reduced).iterator();
                                            if (!cornerIndices.hasNext()) {
                                                throw new NoSuchElementException();
                                            }
                                            int topLeft = cornerIndices.nextInt();
                                            if (cornerIndices.hasNext()) {
                                                float minSum = ((PagePhotoPoint) reduced.get(topLeft)).x + ((PagePhotoPoint) reduced.get(topLeft)).y;
                                                do {
                                                    int index = cornerIndices.nextInt();
                                                    float sum = ((PagePhotoPoint) reduced.get(index)).x
                                                            + ((PagePhotoPoint) reduced.get(index)).y;
                                                    if (Float.compare(minSum, sum) > 0) {
                                                        topLeft = index;
                                                        minSum = sum;
                                                    }
                                                } while (cornerIndices.hasNext());
                                            }
                                            quad = new ArrayList<>(4);
                                            for (int corner = 0; corner < 4; corner++) {
                                                // Rotates the list so the corner with the smallest x
                                                // + y comes first, keeping the cyclic order.
                                                quad.add((PagePhotoPoint) reduced.get((corner + topLeft) % 4));
                                            }
                                        }
                                    } else {
                                        quad = null;
                                    }
                                } else {
                                    quad = null;
                                }
                            }
                            // isPlausibleQuad includes isValidQuad, so every quad that reaches
                            // scoring has positive corner turns.
                            if (quad != null && isPlausibleQuad(w, quad, h)) {
                                ScoreResult score = scoreQuad(quad, gray);
                                float contrast = score.contrast;
                                float coverage = polygonArea(quad) / totalPixels;
                                // Accepts a quad whose weakest side has a support of at least
                                // 0.43, or a larger one (at least 22% of the grid) with three
                                // strong sides and a contrast of at least 12.
                                if (score.minSupport >= 0.43F || coverage >= 0.22F && score.strongSides >= 3 && contrast >= 12.0F) {
                                    float baseScore = score.score;
                                    // Coverage adds 0.17 * sqrt(coverage), so a quad covering 25%
                                    // of the grid adds 0.085. Contrast then adds 0.006 times its
                                    // ni.g value with the bounds 0 and 80.
                                    float withCoverage = (float) Math.sqrt(coverage) * 0.17F + baseScore;
                                    float finalScore = RangesKt.coerceIn(contrast, 0.0F, 80.0F) * 0.006F + withCoverage;
                                    candidates.add(new ScoredQuad(quad, finalScore));
                                }
                            }
                        }
                    }
                }
            }
        }
        ArrayList best = new ArrayList<>(3);
        // Candidates from every channel and threshold go through gv.J0 with sr(11). In that order,
        // a quad is kept unless it overlaps an already kept one with an IoU of 0.89 or more, and
        // collection stops at three.
        for (ScoredQuad scored : (List<ScoredQuad>) CollectionsKt.sortedWith(candidates, new sr(11))) {
            skip: {
                keep: {
                    if (!best.isEmpty()) {
                        Iterator keptIterator = best.iterator();
                        do {
                            if (!keptIterator.hasNext()) {
                                break keep;
                            }
                        } while (!(iou((List) keptIterator.next(), scored.points) >= 0.89F));
                        break skip;
                    }
                }
                best.add(scored.points);
            }
            if (best.size() == 3) {
                break;
            }
        }
        return best;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave findCard without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public DocumentScanner() {
    }
}
