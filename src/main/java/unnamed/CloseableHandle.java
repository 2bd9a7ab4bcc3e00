/*
 * Interface extending Closeable without adding members.
 */
package unnamed;

import java.io.Closeable;

public interface CloseableHandle extends Closeable {
}
