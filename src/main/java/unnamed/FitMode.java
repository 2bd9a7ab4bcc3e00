/*
 * Names two modes, FILL and FIT, with no behaviour of their own.
 */
package unnamed;

public enum FitMode {
    FILL,
    FIT;

    FitMode() {
    }

}
