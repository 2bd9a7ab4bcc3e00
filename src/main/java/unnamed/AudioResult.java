/*
 * Immutable value pairing an exported audio file with its title, recording time, session id and
 * chunk count. Equality, hashing and the text form all cover all five fields, so two results for
 * the same file from different sessions are not equal.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;

/**
 * An exported recording: its audio file and the session it came from.
 */
public final class AudioResult {
   public final File audioFile;
   public final String title;
   public final long recordingTime;
   public final String sessionId;
   public final int chunkCount;

   public AudioResult(File audioFile, String title, long recordingTime, String sessionId, int chunkCount) {
      this.audioFile = audioFile;
      this.title = title;
      this.recordingTime = recordingTime;
      this.sessionId = sessionId;
      this.chunkCount = chunkCount;
   }

   /** The audio file under the name WavOptimizer reads. */
   public final File getFile() {
      return audioFile;
   }

   @Override
   public final boolean equals(Object o) {
      if (this != o) {
         if (o instanceof AudioResult) {
            AudioResult other = (AudioResult) o;
            // audioFile is compared with its own equals, so it must not be null here. title and
            // sessionId go through Intrinsics.areEqual, which accepts nulls on either side.
            if (this.audioFile.equals(other.audioFile) && Intrinsics.areEqual(title, other.title)
                  && recordingTime == other.recordingTime && Intrinsics.areEqual(sessionId, other.sessionId)
                  && chunkCount == other.chunkCount) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // The hash is built in field order. Each HashUtils call takes the running value and the
      // multiplier 31 and folds in the next field. chunkCount is then added last with no further
      // multiply, so it changes the result by exactly its own value.
      int result = HashUtils.mixString(audioFile.hashCode() * 31, 31, title);
      int combined = HashUtils.mixString(HashUtils.mixLong(recordingTime, result, 31), 31, sessionId);
      return Integer.hashCode(chunkCount) + combined;
   }

   @Override
   public final String toString() {
      return "ExportedRecording(audioFile=" + audioFile + ", title=" + title + ", recordingTime=" + recordingTime
            + ", sessionId=" + sessionId + ", chunkCount=" + chunkCount + ")";
   }
}
