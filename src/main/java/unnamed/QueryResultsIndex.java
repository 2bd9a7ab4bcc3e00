/*
 * A value type pairing a page number with the position of a result bound on that page. Two
 * instances are equal exactly when both numbers match, so it works as a hash map or set key.
 */
package unnamed;

/**
 * This class is a composite of indices : -
 * [pageNum] the index of a page and
 * [resultBoundsIndex] the index of a search result bound within the results for that page.
 */
public final class QueryResultsIndex {
    public final int pageNum;
    public final int resultBoundsIndex;

    public QueryResultsIndex(int pageNum, int resultBoundsIndex) {
        this.pageNum = pageNum;
        this.resultBoundsIndex = resultBoundsIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null. Because the class is final, equality stays symmetric.
        if (!(obj instanceof QueryResultsIndex)) {
            return false;
        }
        QueryResultsIndex other = (QueryResultsIndex) obj;
        if (this.pageNum != other.pageNum) {
            return false;
        }
        if (this.resultBoundsIndex != other.resultBoundsIndex) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so pageNum 2 and resultBoundsIndex 5 give
        // 2*31+5 = 67, while (5, 2) gives 157.
        return Integer.hashCode(this.resultBoundsIndex) + (Integer.hashCode(this.pageNum) * 31);
    }

    @Override
    public final String toString() {
        return "QueryResultsIndex(pageNum=" + this.pageNum + ", resultBoundsIndex=" + this.resultBoundsIndex + ")";
    }
}
