/*
 * Filters directory listings, for example through File.list(FilenameFilter), so that every name
 * except dso_state, dso_lock and dso_deps is kept.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter that skips the state, lock and dependency files in a directory.
 */
public final class StateFileFilter implements FilenameFilter {
    /**
     * Test whether the filename is a valid entry within a directory.
     *
     * @return true if not dso_state, dso_lock or dso_deps file names
     */
    @Override
    public final boolean accept(File directory, String filename) {
        // Matching is exact and case-sensitive, and the directory argument is ignored.
        return (!filename.equals("dso_state"))
                && (!filename.equals("dso_lock")) && (!filename.equals("dso_deps"));
    }
}
