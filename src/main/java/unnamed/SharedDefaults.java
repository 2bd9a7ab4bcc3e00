/*
 * Holds the default SharedInstance, set once at class load to the factory singleton after
 * ArgumentChecks.check.
 */
package unnamed;

public abstract class SharedDefaults {
    public static final SharedInstance DEFAULT;

    static {
        SharedInstanceFactory factory = SharedInstanceFactory.INSTANCE;
        ArgumentChecks.check(3, factory);
        DEFAULT = factory;
    }
}
