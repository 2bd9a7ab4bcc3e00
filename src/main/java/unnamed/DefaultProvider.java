/*
 * ProviderInterface implementation with one shared INSTANCE and no members of its own.
 */
package unnamed;

public final class DefaultProvider implements ProviderInterface {
    public static final DefaultProvider INSTANCE = new DefaultProvider();
}
