/*
 * Base class that stores a list reference for subclasses without copying it.
 */
package unnamed;

import java.util.List;

public abstract class ListHolder {
    public final List items;

    public ListHolder(List items) {
        this.items = items;
    }
}
