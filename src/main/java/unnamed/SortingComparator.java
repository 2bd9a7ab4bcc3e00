/*
 * A single comparator whose ordering is chosen by an integer mode fixed at construction. compare
 * casts both arguments to the type that mode expects and orders them by one field, so callers must
 * pair each mode with matching element types or get a ClassCastException. Most modes hand a field
 * pair to MathUtils.compare, while a few build their own order: string suffix, view elevation, row
 * priority. Any mode without its own case falls to the default size ordering.
 */
package unnamed;
import androidx.core.view.ViewCompat;
import androidx.constraintlayout.core.SolverVariable;

import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class SortingComparator implements Comparator {
    /**
     * Selects the branch in compare; 0 to 23 (less 8 and 9, the account list's orders, now
     * EntryComparator) have their own cases and every other value uses the
     * default.
     */
    public final int mode;

    public SortingComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object t1, Object t2) {
        switch (this.mode) {
            case 0:
                return MathUtils.compare(((SequencedEvent) t1).sequence, ((SequencedEvent) t2).sequence);
            case 1:
                String str = (String) t1;
                String str2 = (String) t2;
                // Both getClass calls throw NullPointerException on a null string before any
                // character is read.
                str.getClass();
                str2.getClass();
                int length = str.length();
                int length2 = str2.length();
                int iMin = Math.min(length, length2);
                // The first four characters are not compared.
                for (int iCompareChars = 4; iCompareChars < iMin; iCompareChars++) {
                    char charAt = str.charAt(iCompareChars);
                    char charAt2 = str2.charAt(iCompareChars);
                    if (charAt == charAt2) {
                        continue;
                    } else {
                        // The first differing character decides the result, collapsed to exactly 1
                        // or -1; for example "abcdXa" and "abcdXb" first differ at index 5.
                        return ObjectUtils.compareChars(charAt, charAt2) >= 0 ? 1 : -1;
                    }
                }
                // When every compared character matches, the shorter string sorts first, so
                // "abcdef" against "abcdefg" gives -1; two strings of equal length up to four
                // characters always compare equal.
                return str.length() == str2.length() ? 0 : str.length() >= str2.length() ? 1 : -1;
            case 2:
                WeakHashMap weakHashMap = TagStore.tags;
                float elevation = ViewCompat.getElevation((View) t1);
                float elevation2 = ViewCompat.getElevation((View) t2);
                // Descending by elevation, so a view at 8 sorts before one at 2 and equal
                // elevations give 0.
                if (elevation > elevation2) {
                    return -1;
                }
                return elevation < elevation2 ? 1 : 0;
            case 3:
                // Ascending by rank, taken as the difference of the two ranks.
                return ((RankedEntry) t1).rank - ((RankedEntry) t2).rank;
            case 4:
                ViewRow viewRow = (ViewRow) t1;
                ViewRow viewRow2 = (ViewRow) t2;
                // Rows with a recycler come before rows without one, then pinned rows before
                // unpinned ones.
                if ((viewRow.recycler == null) != (viewRow2.recycler == null)) {
                    return viewRow.recycler == null ? 1 : -1;
                }
                boolean z = viewRow.pinned;
                if (z != viewRow2.pinned) {
                    return z ? -1 : 1;
                }
                // The operands are reversed so higher priority sorts first: priority 5 against 2
                // gives 2 - 5 = -3. Ties fall through to ascending index.
                int iPriority = viewRow2.priority - viewRow.priority;
                if (iPriority != 0) {
                    return iPriority;
                }
                int i = viewRow.index - viewRow2.index;
                if (i != 0) {
                    return i;
                }
                return 0;
            case 5:
                // Natural ordering; both elements must implement Comparable.
                return ((Comparable) t1).compareTo((Comparable) t2);
            case 6:
                return MathUtils.compare(((HighlightItem) t1).position, ((HighlightItem) t2).position);
            case 7:
                return MathUtils.compare(((MeetingRecord) t1).sortKey, ((MeetingRecord) t2).sortKey);
            case 10:
                // Names are lowercased with Locale.ROOT, so the case-insensitive order does not
                // change with the device locale.
                String lowerCase = ((FileSummary) t1).name.toLowerCase(Locale.ROOT);
                lowerCase.getClass();
                String lowerCase2 = ((FileSummary) t2).name.toLowerCase(Locale.ROOT);
                lowerCase2.getClass();
                return MathUtils.compare(lowerCase, lowerCase2);
            case 11:
                // The arguments are swapped, giving descending score.
                return MathUtils.compare(((ScoredQuad) t2).score, ((ScoredQuad) t1).score);
            case 12:
                return MathUtils.compare(((NamedItem) t1).name, ((NamedItem) t2).name);
            case 13:
                // Same as mode 12, but the name is read through getName() instead of the field.
                return MathUtils.compare(((NamedItem) t1).getName(), ((NamedItem) t2).getName());
            case 14:
                SolverVariable solverVariable = (SolverVariable) t1;
                SolverVariable solverVariable2 = (SolverVariable) t2;
                return solverVariable.order - solverVariable2.order;
            case 15:
                // Modes 15 and 16 are identical, both ascending by startedAt; modes 18 and 19
                // likewise both order by Integer map key.
                return MathUtils.compare(((RecordingSession) t1).startedAt, ((RecordingSession) t2).startedAt);
            case 16:
                return MathUtils.compare(((RecordingSession) t1).startedAt, ((RecordingSession) t2).startedAt);
            case 17:
                return MathUtils.compare(((File) t1).getName(), ((File) t2).getName());
            case 18:
                return MathUtils.compare((Integer) ((Map.Entry) t1).getKey(), (Integer) ((Map.Entry) t2).getKey());
            case 19:
                return MathUtils.compare((Integer) ((Map.Entry) t1).getKey(), (Integer) ((Map.Entry) t2).getKey());
            case 20:
                // Hits are ordered by the top edge of their first rect; a hit with no rects passes
                // null to MathUtils.compare.
                RectF rectF = (RectF) CollectionUtils.firstOrNull(((SearchHit) t1).rects);
                Float fValueOf = rectF != null ? Float.valueOf(rectF.top) : null;
                RectF rectF2 = (RectF) CollectionUtils.firstOrNull(((SearchHit) t2).rects);
                return MathUtils.compare(fValueOf, rectF2 != null ? Float.valueOf(rectF2.top) : null);
            case 21:
                return MathUtils.compare(((ColumnInfo) t1).name, ((ColumnInfo) t2).name);
            case 22:
                return MathUtils.compare(((IndexInfo) t1).name, ((IndexInfo) t2).name);
            case 23:
                // Ascending by the views' current top position.
                return ((View) t1).getTop() - ((View) t2).getTop();
            default:
                // Any unlisted mode orders ascending by size.
                return MathUtils.compare(((SizedItem) t1).size, ((SizedItem) t2).size);
        }
    }
}
