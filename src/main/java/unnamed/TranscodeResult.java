/*
 * What a WAV to m4a transcode gives: a TranscodeSuccess with the m4a, or a TranscodeFailure with
 * the error and whether another attempt may be made.
 */
package unnamed;

public interface TranscodeResult {
}
