/*
 * Concrete OptionsBase subclass whose two constructors only delegate to the base.
 */
package unnamed;

public final class OptionsCopy extends OptionsBase {
    public OptionsCopy() {
        super();
    }

    public OptionsCopy(OptionsBase options) {
        super(options);
    }
}
