/*
 * A ModeBase whose behaviour is chosen by an integer kind fixed at construction. Kind 1 holds a
 * VisitableNode2 delegate, and any other kind holds a TextDelegate(1). Kind 0 accepts every
 * delegate, is always enabled and wraps the request payload in a ModeResult. Other kinds defer to
 * the superclass for acceptance and enabled state, and return null from createResult.
 */
package unnamed;

public final class DualModeHelper extends ModeBase {
    public final Delegate delegate;
    public final int kind;

    public DualModeHelper(final int kind) {
        super();
        this.kind = kind;
        switch (kind) {
            default: {
                this.delegate = new TextDelegate(1);
                break;
            }
            case 1: {
                this.delegate = new VisitableNode2();
                break;
            }
        }
    }
    
    private final void ignore(final CharSequence s) {
    }
    
    @Override
    public void onText(final CharSequence charSequence) {
    }
    
    @Override
    public boolean accepts(final Delegate delegate) {
        switch (this.kind) {
            default: {
                return super.accepts(delegate);
            }
            case 0: {
                return true;
            }
        }
    }
    
    @Override
    public final Delegate getDelegate() {
        switch (this.kind) {
            default: {
                return (VisitableNode2) this.delegate;
            }
            case 0: {
                return (TextDelegate) this.delegate;
            }
        }
    }
    
    @Override
    public boolean isEnabled() {
        switch (this.kind) {
            default: {
                return super.isEnabled();
            }
            case 0: {
                return true;
            }
        }
    }
    
    @Override
    public final ModeResult createResult(final ModeRequest data) {
        switch (this.kind) {
            // Only kind 0 produces a result; every other kind returns null, so callers of
            // createResult must handle null.
            case 0 -> {
            return ModeResult.of(data.payload);
        }
            default -> {
            return null;
        }
        }
    }
}
