/*
 * Specializes ComponentBase so that isStateful always answers true, and passes the host unchanged
 * to the base constructor.
 */
package unnamed;

/**
 * A {@link ComponentBase} that always reports itself as stateful.
 */
public final class StatefulComponent extends ComponentBase {

    @Override
    public final boolean isStateful() {
        return true;
    }

    public StatefulComponent(ComponentHost host) {
        super(host);
    }
}
