/*
 * An abstract BaseDefaults subtype that adds only a public DEFAULT_STYLE constant of zero.
 */
package unnamed;

public abstract class StyleDefaults extends BaseDefaults {
    public static final int DEFAULT_STYLE = 0;
}
