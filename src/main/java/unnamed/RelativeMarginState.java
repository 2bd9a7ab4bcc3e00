/*
 * Resolves start and end margins to left and right according to layout direction. It keeps the raw
 * values and marks the state as changed on every call.
 */
package unnamed;

public final class RelativeMarginState {
    public int startRaw = 0;
    public int endRaw = 0;
    public int left = 0;
    public int right = 0;
    public int marginStart = 0;
    public int marginEnd = 0;
    public boolean isRtl = false;
    public boolean hasChanged = false;

    // Integer.MIN_VALUE means "undefined" and leaves the resolved side unchanged.
    public final void setRelative(int start, int end) {
        this.startRaw = start;
        this.endRaw = end;
        this.hasChanged = true;
        // In right-to-left layouts, start maps to right and end maps to left. For example, start 8
        // and end 16 give left 16 and right 8.
        if (this.isRtl) {
            if (end != Integer.MIN_VALUE) {
                this.left = end;
            }
            if (start != Integer.MIN_VALUE) {
                this.right = start;
                return;
            }
            return;
        }
        // In left-to-right layouts, start maps to left and end maps to right, so the same call
        // gives left 8 and right 16.
        if (start != Integer.MIN_VALUE) {
            this.left = start;
        }
        if (end != Integer.MIN_VALUE) {
            this.right = end;
        }
    }
}
