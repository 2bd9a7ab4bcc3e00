/*
 * Declares one accessor through which implementers hand back a ContentProvider.
 */
package unnamed;

import android.content.ContentProvider;

/**
 * Supplies a {@link ContentProvider}.
 */
public interface ResultProvider {
    ContentProvider getResult();
}
