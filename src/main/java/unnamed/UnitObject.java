/*
 * Kotlin's Unit under the name UnitObject, as Unit.
 */
package unnamed;

import kotlin.Unit;

public final class UnitObject {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitObject() {
    }
}
