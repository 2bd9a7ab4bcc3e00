/*
 * A file source that gives out its file once. The first getFile call returns the file, and every
 * later call returns null.
 */
package unnamed;

import java.io.File;

public final class OneShotFile extends FileSource {
    public boolean consumed;

    public OneShotFile(File file) {
        super(file);
    }

    @Override
    public final File getFile() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.file;
    }
}
