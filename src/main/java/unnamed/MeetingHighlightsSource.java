/*
 * An immutable value pairing an audio file and a memo file with optional audio FileTimes.
 * Equality, hashing and the text form all cover the three fields.
 */
package unnamed;

import ai.brironex.data.sync.FileTimes;
import java.io.File;

public final class MeetingHighlightsSource {
    public final File audio;
    public final File memo;
    public final FileTimes audioTimes;

    public MeetingHighlightsSource(File audio, File memo, FileTimes audioTimes) {
      super();
      this.audio = audio;
      this.memo = memo;
      this.audioTimes = audioTimes;
   }

    @Override
    public final boolean equals(Object other) {
      if (this != other) {
         label39: {
            if (other instanceof MeetingHighlightsSource) {
               MeetingHighlightsSource that = (MeetingHighlightsSource)other;
               // audio and memo are dereferenced directly, so they must be non-null. audioTimes
               // may be null, and two null times count as equal.
               if (this.audio.equals(that.audio) && this.memo.equals(that.memo) && ObjectUtils.equal(this.audioTimes, that.audioTimes)) {
                  break label39;
               }
            }

            return false;
         }
      }

      return true;
   }

    @Override
    public final int hashCode() {
      int audioHash = this.audio.hashCode();
      int memoHash = this.memo.hashCode();
      FileTimes times = this.audioTimes;
      int timesHash;
      if (times == null) {
         timesHash = 0;
      } else {
         timesHash = times.hashCode();
      }

      // Folds the three hashes with 31 in field order, with a null audioTimes contributing 0, so
      // equal objects always hash alike.
      return (audioHash * 31 + memoHash) * 31 + timesHash;
   }

    @Override
    public final String toString() {
      return "MeetingHighlightsSource(audio=" + this.audio + ", memo=" + this.memo + ", audioTimes=" + this.audioTimes + ")";
   }
}
