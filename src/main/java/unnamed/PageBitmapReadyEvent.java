/*
 * A value event naming the page whose bitmap is ready. Equality and hash depend only on pageNum,
 * so two events for the same page are interchangeable. toString passes pageNum to
 * FormatHelper.surround with the "PageBitmapReady(pageNum=" prefix and ")" suffix.
 */
package unnamed;

public final class PageBitmapReadyEvent implements PageEvent {
    public final int pageNum;

    public PageBitmapReadyEvent(int i) {
        this.pageNum = i;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageBitmapReadyEvent)) {
            return false;
        }
        return this.pageNum == ((PageBitmapReadyEvent) obj).pageNum;
    }

    public final int hashCode() {
        return Integer.hashCode(this.pageNum);
    }

    public final String toString() {
        return FormatHelper.surround(this.pageNum, "PageBitmapReady(pageNum=", ")");
    }
}
