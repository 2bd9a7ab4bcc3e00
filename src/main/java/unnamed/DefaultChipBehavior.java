/*
 * Adds nothing to BaseBehavior; it is a distinct final subtype.
 */
package unnamed;

public final class DefaultChipBehavior extends BaseBehavior {
}
