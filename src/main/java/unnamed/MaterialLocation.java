/*
 * Holds an optional position inside a source material, either a page and line span or a sheet and
 * range, and writes it out as JSON containing only the parts that are set. Equality and hashing
 * treat every field as nullable, so two locations match only when each field is equal or both are
 * null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class MaterialLocation {
    public final Integer page;
    public final Integer line;
    public final Integer endLine;
    public final String sheet;
    public final String range;

    /**
     * Each bit in flags forces one field to null regardless of its argument: 1 for page, 2 for
     * line, 4 for endLine, 8 for sheet, 16 for range. Example: flags 6 keeps page, sheet and range
     * as passed and nulls line and endLine.
     */
    public MaterialLocation(Integer page, Integer line, Integer endLine, String sheet, String range, int flags) {
        Integer pageValue = (flags & 1) != 0 ? null : page;
        Integer lineValue = (flags & 2) != 0 ? null : line;
        Integer endLineValue = (flags & 4) != 0 ? null : endLine;
        String sheetValue = (flags & 8) != 0 ? null : sheet;
        String rangeValue = (flags & 16) != 0 ? null : range;
        this.page = pageValue;
        this.line = lineValue;
        this.endLine = endLineValue;
        this.sheet = sheetValue;
        this.range = rangeValue;
    }

    /**
     * Null fields are left out rather than written as JSON null, so an all-null location gives an
     * empty object.
     */
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            Number page = this.page;
            if (page != null) json.put("page", page.intValue());
            Number line = this.line;
            if (line != null) json.put("line", line.intValue());
            Number endLine = this.endLine;
            if (endLine != null) json.put("endLine", endLine.intValue());
            String sheet = this.sheet;
            if (sheet != null) json.put("sheet", sheet);
            String range = this.range;
            if (range != null) json.put("range", range);
            return json;
        } catch (Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MaterialLocation)) return false;
        MaterialLocation other = (MaterialLocation) o;
        if (!Intrinsics.areEqual(page, other.page)) return false;
        if (!Intrinsics.areEqual(line, other.line)) return false;
        if (!Intrinsics.areEqual(endLine, other.endLine)) return false;
        if (!Intrinsics.areEqual(sheet, other.sheet)) return false;
        if (!Intrinsics.areEqual(range, other.range)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        Integer page = this.page;
        // Each field adds 0 when null, and the running total is multiplied by 31 before the next
        // field is added. Page 2 with all else null gives 2 times 31 to the fourth power, 1847042.
        int result = (page == null ? 0 : page.hashCode()) * 31;
        Integer line = this.line;
        int result1 = (result + (line == null ? 0 : line.hashCode())) * 31;
        Integer endLine = this.endLine;
        int result2 = (result1 + (endLine == null ? 0 : endLine.hashCode())) * 31;
        String sheet = this.sheet;
        int result3 = (result2 + (sheet == null ? 0 : sheet.hashCode())) * 31;
        String range = this.range;
        return result3 + (range != null ? range.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The range and the closing parenthesis are handed to FormatHelper.appendAndBuild along
        // with the partly built text.
        return FormatHelper.appendAndBuild(new StringBuilder("MaterialLocation(page=")
                .append(page).append(", line=").append(line)
                .append(", endLine=").append(endLine)
                .append(", sheet=").append(sheet)
                .append(", range="), range, ")");
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
