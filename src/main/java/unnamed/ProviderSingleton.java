/*
 * Holds one shared ProviderInterface instance, created when the class initializes.
 */
package unnamed;

public final class ProviderSingleton implements ProviderInterface {
    public static final ProviderSingleton instance = new ProviderSingleton();
}
