/*
 * The feedback zip that FeedbackExporter wrote, with the number of log files it attached.
 */
package unnamed;

import java.io.File;

public final class FeedbackResult {
    public final File file;
    public final int fileCount;

    public FeedbackResult(File file, int fileCount) {
        this.file = file;
        this.fileCount = fileCount;
    }
}
