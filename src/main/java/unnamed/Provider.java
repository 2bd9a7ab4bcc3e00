/*
 * Supplies an object for a given resolution context.
 */
package unnamed;

public interface Provider {
    Object get(ResolutionContext context);
}
