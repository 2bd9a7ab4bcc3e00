/*
 * Contract for a source that returns a raw, untyped list of bounds.
 */
package unnamed;

import java.util.List;

public interface BoundsProvider
{
    List getBounds();
}
