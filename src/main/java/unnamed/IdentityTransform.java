/*
 * Returns each payload unchanged, a transformer with no effect.
 */
package unnamed;

public final class IdentityTransform implements Transformer {
    @Override public Payload transform(Payload it) { return it; }
}
