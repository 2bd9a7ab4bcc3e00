/*
 * The PCM format that recordings are captured and stored in, as the recorder, the chunk files and
 * the m4a transcoder read it: sample rate, channel mask and encoding for AudioRecord, bytes per
 * frame and per second, and the encoder's largest input buffer.
 */
package unnamed;

public final class AudioFormat {
    public final int sampleRateHz;
    public final int channelMask;
    public final int audioFormat;
    public final int frameBytes;
    public final int bytesPerSecond;
    public final int maxInputSize;

    /** For example 16000 Hz mono 16-bit PCM: 2 bytes a frame, 32000 bytes a second. */
    public AudioFormat(int sampleRateHz, int channelMask, int audioFormat, int frameBytes, int maxInputSize) {
        this.sampleRateHz = sampleRateHz;
        this.channelMask = channelMask;
        this.audioFormat = audioFormat;
        this.frameBytes = frameBytes;
        this.bytesPerSecond = sampleRateHz * frameBytes;
        this.maxInputSize = maxInputSize;
    }
}
