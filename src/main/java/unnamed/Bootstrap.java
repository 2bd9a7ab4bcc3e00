/*
 * Starts a loader pump once, when the class is initialized, and exposes a volatile
 * SettingsSnapshot that other threads can read without locking.
 */
package unnamed;

public abstract class Bootstrap {

    public static volatile SettingsSnapshot current;

    // Registers a listener with the shared loader when the class is initialized.
    static {
        Loader loader = Loader.INSTANCE;
        LoaderExecutor executor = ContentLoader.load();
        Declared declared = new Declared(3);
        loader.pump.startPump(executor, new CategoryState(declared, 1));
    }
}
