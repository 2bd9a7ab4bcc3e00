/*
 * Wraps text for display in a left-to-right or right-to-left context. It estimates the text's
 * direction and adds Unicode marks, plus an embedding when needed, so the text does not reorder
 * its neighbours. firstStrongDirection scans forward and lastStrongDirection scans backward, each
 * tracking embedding depth to find the direction at the start or end of the text. unicodeWrap
 * combines these scans with the DirectionHeuristics estimates to choose a leading mark, an
 * optional RLE/LRE…PDF embedding around the text, and a trailing mark. The static initializer
 * builds the two shared instances, LTR and RTL.
 */
package unnamed;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {
    public static final String LRM;
    public static final String RLM;
    public static final BidiFormatter RTL;
    public static final BidiFormatter LTR;

    /**
     * Direction of the surrounding context; unicodeWrap compares the text's estimated direction
     * against it to decide whether to embed the text and which mark, LRM or RLM, goes around it.
     */
    public final boolean isRtl;

    public BidiFormatter(boolean isRtlContext) {
        DirectionHeuristic ltrHeuristic = DirectionHeuristics.LTR;
        this.isRtl = isRtlContext;
    }

    // -1 for left-to-right, 1 for right-to-left, 0 if no strong direction is found
    public static int firstStrongDirection(CharSequence str) {
        DirectionalityScanner directionalityEstimator = new DirectionalityScanner(str);
        directionalityEstimator.charIndex = 0;
        int result = 0;
        int embeddingDir = 0;
        int embeddingLevel = 0;
        // Directionality codes are java.lang.Character constants: 0 L, 1 R, 2 AL, 9 BN, 14 LRE, 15
        // LRO, 16 RLE, 17 RLO, 18 PDF. The loop stops early only once result turns nonzero, which
        // needs a nonzero embedding level. Example: "abc" returns -1 at 'a'; "123" has only
        // European digits, so it leaves result 0 and returns 0.
        while (directionalityEstimator.charIndex < directionalityEstimator.length && result == 0) {
            // read the next code point forwards
            int index = directionalityEstimator.charIndex;
            CharSequence text = directionalityEstimator.text;
            directionalityEstimator.lastChar = text.charAt(index);
            byte directionality;
            // A high surrogate is read as a whole code point, and the cursor advances by its char
            // count: 2 for a valid pair, 1 for an unpaired surrogate.
            if (Character.isHighSurrogate(directionalityEstimator.lastChar)) {
                int codePoint = Character.codePointAt(text, index);
                directionalityEstimator.charIndex += Character.charCount(codePoint);
                directionality = Character.getDirectionality(codePoint);
            } else {
                directionalityEstimator.charIndex++;
                char ch = directionalityEstimator.lastChar;
                // Values below U+0700 are looked up in the scanner's table, so it must have an
                // entry for each of them; higher chars go to Character.getDirectionality.
                if (ch < '\u0700') {
                    directionality = DirectionalityScanner.DIR_TYPE_CACHE[ch];
                } else {
                    directionality = Character.getDirectionality(ch);
                }
            }
            switch (directionality) {
                case 0:
                    if (embeddingLevel == 0) {
                        return -1;
                    }
                    result = embeddingLevel;
                    break;
                case 1:
                case 2:
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    result = embeddingLevel;
                    break;
                case 9:
                    break;
                case 14:
                case 15:
                    embeddingLevel++;
                    embeddingDir = -1;
                    break;
                case 16:
                case 17:
                    embeddingLevel++;
                    embeddingDir = 1;
                    break;
                case 18:
                    --embeddingLevel;
                    embeddingDir = 0;
                    break;
                default:
                    result = embeddingLevel;
                    break;
            }
        }
        if (result == 0) {
            return 0;
        }
        // If the last embedding control seen opened an embedding rather than closing one with PDF,
        // that embedding's direction is returned without a backward pass.
        if (embeddingDir != 0) {
            return embeddingDir;
        }
        // Otherwise the scan walks back from where the forward scan stopped. Each PDF raises the
        // level and each initiator lowers it, so the initiator met at level result is the one
        // enclosing the character that ended the scan, and its direction is returned.
        while (directionalityEstimator.charIndex > 0) {
            switch (directionalityEstimator.dirTypeBackward()) {
                case 14:
                case 15:
                    if (result == embeddingLevel) return -1;
                    --embeddingLevel;
                    break;
                case 16:
                case 17:
                    if (result == embeddingLevel) return 1;
                    --embeddingLevel;
                    break;
                case 18:
                    ++embeddingLevel;
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Mirrors the forward scan from the end. result counts embedding depth, raised by PDF and
     * lowered by each initiator, and lastNonEmptySubresult keeps the depth of the first
     * non-neutral character met. Example: for text ending in "RLE a PDF", the PDF sets depth 1,
     * 'a' records 1, and the RLE then matches and returns 1.
     */
    public static int lastStrongDirection(CharSequence str) {
        DirectionalityScanner directionalityEstimator = new DirectionalityScanner(str);
        directionalityEstimator.charIndex = directionalityEstimator.length;
        int result = 0;
        int lastNonEmptySubresult = 0;
        while (directionalityEstimator.charIndex > 0) {
            byte directionality = directionalityEstimator.dirTypeBackward();
            switch (directionality) {
                case 0:
                    if (result != 0) {
                        if (lastNonEmptySubresult == 0) lastNonEmptySubresult = result;
                        else continue;
                    } else return -1;
                    break;
                case 1:
                case 2:
                    if (result == 0) {
                        return 1;
                    }
                    if (lastNonEmptySubresult == 0) lastNonEmptySubresult = result;
                    else continue;
                    break;
                case 9:
                    break;
                case 18:
                    result++;
                    break;
                case 14:
                case 15:
                    if (result == lastNonEmptySubresult) return -1;
                    --result;
                    break;
                case 16:
                case 17:
                    if (result == lastNonEmptySubresult) return 1;
                    --result;
                    break;
                default:
                    if (lastNonEmptySubresult == 0) lastNonEmptySubresult = result;
                    break;
            }
        }
        return 0;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence charSequence) {
        // Null input yields null rather than an empty builder.
        if (charSequence == null) {
            return null;
        }
        DirectionHeuristic textDirectionHeuristic = DirectionHeuristics.DEFAULT;
        boolean isRtlText = textDirectionHeuristic.isRtl(charSequence.length(), charSequence);
        SpannableStringBuilder out = new SpannableStringBuilder();
        boolean isRtlExit =
                (isRtlText ? DirectionHeuristics.RTL : DirectionHeuristics.LTR).isRtl(charSequence.length(), charSequence);
        String noMark = "";
        // Leading mark: an LTR context gets LRM when the exit estimate is RTL or the first strong
        // character is RTL. An RTL context gets RLM when the exit estimate is LTR or the first
        // strong character is LTR. Otherwise the empty string is added.
        String dirMark =
                isRtl || !(isRtlExit || firstStrongDirection(charSequence) == 1) ?
                        (isRtl && (!isRtlExit || firstStrongDirection(charSequence) == -1) ? RLM : noMark) : LRM;

        out.append(dirMark);

        // Only text whose estimated direction differs from the context is embedded; the closing
        // PDF returns later text to the context direction.
        if (isRtlText != isRtl) {
            out.append(isRtlText ? (char)0x202b /* RLE */ : (char)0x202a /* LRE */);
            out.append(charSequence);
            out.append((char)0x202c /* PDF */);
        } else {
            out.append(charSequence);
        }

        boolean isRtlEnd =
                (isRtlText ? DirectionHeuristics.RTL : DirectionHeuristics.LTR).isRtl(charSequence.length(), charSequence);
        // Same rule as the leading mark, but it checks the last strong character, so the trailing
        // mark follows how the text ends.
        String dirMarkExit =
                isRtl || !(isRtlEnd || lastStrongDirection(charSequence) == 1) ?
                        (isRtl && (!isRtlEnd || lastStrongDirection(charSequence) == -1) ? RLM : noMark) : LRM;

        out.append(dirMarkExit);
        return out;
    }

    static {
        DirectionHeuristic defaultHeuristic = DirectionHeuristics.DEFAULT;
        // Unicode left-to-right and right-to-left marks, U+200E and U+200F.
        LRM  = Character.toString((char)0x200e);
        RLM  = Character.toString((char)0x200f);
        LTR = new BidiFormatter(false);
        RTL = new BidiFormatter(true);
    }
}
