/*
 * A finished WAV to m4a transcode: the committed m4a file.
 */
package unnamed;

import java.io.File;

public final class TranscodeSuccess implements TranscodeResult {
    public final File output;

    public TranscodeSuccess(File output) {
        this.output = output;
    }
}
