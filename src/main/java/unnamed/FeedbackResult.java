/*
 * Immutable value pairing a file with a log file count; equality, hashing and the printed form all
 * use both fields.
 */
package unnamed;

import java.io.File;

public final class FeedbackResult {
    public final File file;
    public final int logFileCount;

    public FeedbackResult(File file, int logFileCount) {
        this.file = file;
        this.logFileCount = logFileCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedbackResult)) {
            return false;
        }
        FeedbackResult logArchive = (FeedbackResult) obj;
        return this.file.equals(logArchive.file) && this.logFileCount == logArchive.logFileCount;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the file hash plus the count, e.g. file hash 10 and count 3 gives
        // 313, so equal archives always hash equally.
        return Integer.hashCode(this.logFileCount) + (this.file.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Archive(file=" + this.file + ", logFileCount=" + this.logFileCount + ")";
    }
}
