/*
 * Immutable value for a popup menu entry: an id, an icon resource, a title and an optional hold
 * callback. Equality and hashing both cover all four fields, so items that are equal always hash
 * alike.
 */
package unnamed;
import kotlin.jvm.functions.Function0;

public final class PopMenuItem {
    public final Function0 onHold;
    public final int iconRes;
    public final String title;
    public final String id;

    public PopMenuItem(String id, int iconRes, String title, Function0 onHold) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.onHold = onHold;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the order id, iconRes, title. The onHold hash is added last and
        // counts as 0 when it is null.
        int hashCode = id.hashCode() * 31;
        int combined = HashUtils.mixString(HashUtils.mixInt(iconRes, hashCode, 31), 31, title);
        Function0 onHold = this.onHold;
        return combined + (onHold == null ? 0 : onHold.hashCode());
    }

    @Override
    public String toString() {
        String id = this.id;
        int iconRes = this.iconRes;
        String title = this.title;
        Function0 onHold = this.onHold;
        return "PopMenuItem(id=" + id + ", iconRes=" + iconRes + ", title=" + title + ", onHold=" + onHold + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PopMenuItem)) {
            return false;
        }
        PopMenuItem popMenuItem = (PopMenuItem) other;
        // id, title and onHold go through ObjectUtils.equal, while iconRes uses plain int
        // equality. These are the same fields hashCode uses.
        return ObjectUtils.equal(id, popMenuItem.id) && iconRes == popMenuItem.iconRes && ObjectUtils.equal(title, popMenuItem.title) && ObjectUtils.equal(onHold, popMenuItem.onHold);
    }
}
