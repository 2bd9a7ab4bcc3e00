/*
 * Kotlin's Unit under the names that its callers read it by: every field is Unit.INSTANCE, so a
 * value returned through UnitValue is the Unit that Kotlin code and kotlinx.coroutines compare with.
 */
package unnamed;

import kotlin.Unit;

public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;
    public static final Unit VALUE = Unit.INSTANCE;
    public static final Unit a = Unit.INSTANCE;

    private UnitValue() {
    }
}
