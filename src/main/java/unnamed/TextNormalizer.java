/*
 * The text of a note card's preview: the note's start, cleaned for the markdown renderer.
 * Moved with its lines out of the merged ContentHelper (its cleanSnippet), which stays out.
 */
package unnamed;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class TextNormalizer {
    /**
     * Cuts raw to at most 200 chars, or to just past an inline-image match that begins inside that
     * window so the whole match is kept. It then strips br tags and turns data\: into data:.
     * Example: a 500-char text with no match yields its first 200 chars, and a 50-char text yields
     * all 50.
     */
    public static final String normalize(String raw) {
        Regex p = NoteRepository.INLINE_IMAGE_PATTERN;
        // find(0) searches from the start of raw; the wrapper exists only when a match was found.
        MatchResult wrapper = p.find(raw, 0);
        int endIdx;
        // A match starting within the first 200 chars moves the cut to just past the match
        if (wrapper != null && wrapper.getRange().getFirst() < 200) {
            endIdx = wrapper.getRange().getLast() + 1;
        } else {
            endIdx = Math.min(200, raw.length());
        }

        String cleaned = raw.substring(0, endIdx);
        // Remove line-break tags
        cleaned = StringUtils.replace(cleaned, "<br />", "");
        cleaned = StringUtils.replace(cleaned, "<br/>", "");
        cleaned = StringUtils.replace(cleaned, "<br>", "");
        // Unescape colons in data URIs
        cleaned = StringUtils.replace(cleaned, "data\\:", "data:");
        return cleaned;
    }

}
