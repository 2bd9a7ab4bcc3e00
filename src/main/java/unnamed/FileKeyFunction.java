/*
 * Builds a cache key string from a File: its path, plus a colon and the modification time when
 * includeModified is set.
 */
package unnamed;

import java.io.File;

import coil.key.Keyer;
import coil.request.Options;

public final class FileKeyFunction implements Keyer {
    public final boolean includeModified;
    
    public FileKeyFunction(boolean includeModified) {
        this.includeModified = includeModified;
    }

    @Override
    public final String key(Object data, Options options) {
        final File file = (File) data;
        // Adding lastModified changes the key when the file is rewritten, e.g. /a/b.jpg:1234;
        // File.lastModified gives 0 for a missing file.
        if (includeModified) {
            return file.getPath() + ":" + file.lastModified();
        }
        return file.getPath();
    }
}
