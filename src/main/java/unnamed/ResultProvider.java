/*
 * Declares one accessor through which implementers hand back a ContentProvider.
 */
package unnamed;

/**
 * Supplies a {@link ContentProvider}.
 */
public interface ResultProvider {
    ContentProvider getResult();
}
