/*
 * Passes its LayoutParamsHolder binding to the r50 base; every instance shares one static
 * NoteStyles.
 */
package unnamed;

public final class ClickableHolder extends r50 {
    public static final NoteStyles sharedListener = new NoteStyles();

    public ClickableHolder(LayoutParamsHolder binding) {
        super(binding);
    }
}
