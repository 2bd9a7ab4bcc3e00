/*
 * Two mutable CaptureRequestHolder slots, null until a caller assigns them.
 */
package unnamed;

public final class DualSlot {
    public CaptureRequestHolder primary;
    public CaptureRequestHolder secondary;
}
