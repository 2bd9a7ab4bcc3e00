/*
 * Holds one shared ConfigBuilder and one Registry, both built with 13 once when the class
 * initializes.
 */
package unnamed;

public final class DefaultHolders {
  public static final Registry DEFAULT_REGISTRY;
  
  public static final ConfigBuilder DEFAULT_HELPER;
  
  static {
    DEFAULT_HELPER = new ConfigBuilder(13);
    DEFAULT_REGISTRY = new Registry(13);
  }
}
