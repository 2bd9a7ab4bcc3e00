/*
 * Immutable value describing one finished recording: its audio file, title, duration, session,
 * transcript and processing options. title, sessionId and mode are checked for null at
 * construction, and the other reference fields are not checked. withVoiceMemoStatus yields a copy
 * with that one field replaced. equals, hashCode and toString cover all eleven fields in
 * declaration order.
 */
package unnamed;

import java.io.File;

public final class RecordingResult {
   public final File audioFile;
   public final String title;
   public final long recordingTime;
   public final String sessionId;
   public final boolean requiresOptimization;
   public final String notes;
   public final TranscriptLanguage language;
   public final RecordingMode mode;
   public final String rawTranscript;
   public final RecognizerState voiceMemoStatus;
   public final Boolean smartCorrection;

   public RecordingResult(File audioFile, String title, long recordingTime, String sessionId, boolean requiresOptimization, String notes, TranscriptLanguage language, RecordingMode mode, String rawTranscript, RecognizerState voiceMemoStatus, Boolean smartCorrection) {
      // Calling getClass on each required argument throws NullPointerException at construction
      // when that argument is null.
      title.getClass();
      sessionId.getClass();
      mode.getClass();
      this.audioFile = audioFile;
      this.title = title;
      this.recordingTime = recordingTime;
      this.sessionId = sessionId;
      this.requiresOptimization = requiresOptimization;
      this.notes = notes;
      this.language = language;
      this.mode = mode;
      this.rawTranscript = rawTranscript;
      this.voiceMemoStatus = voiceMemoStatus;
      this.smartCorrection = smartCorrection;
   }

   /**
    * Copies every field of result into a new instance except voiceMemoStatus, which is replaced;
    * the original is left unchanged since all fields are final.
    */
   public static RecordingResult withVoiceMemoStatus(RecordingResult result, RecognizerState voiceMemoStatus) {
      return new RecordingResult(result.audioFile, result.title, result.recordingTime, result.sessionId, result.requiresOptimization, result.notes, result.language, result.mode, result.rawTranscript, voiceMemoStatus, result.smartCorrection);
   }

   @Override
   public final boolean equals(Object other) {
      // Identity short-circuits to true; a non-RecordingResult argument, including null, gives
      // false.
      if (this != other) {
         if (other instanceof RecordingResult) {
            RecordingResult result = (RecordingResult)other;
            // All eleven fields must match: language, mode and voiceMemoStatus are compared by
            // reference, title, sessionId, notes, rawTranscript and smartCorrection through
            // ObjectUtils.areEqual, and the rest with equals or ==.
            if (this.audioFile.equals(result.audioFile) && ObjectUtils.areEqual(this.title, result.title) && this.recordingTime == result.recordingTime && ObjectUtils.areEqual(this.sessionId, result.sessionId) && this.requiresOptimization == result.requiresOptimization && ObjectUtils.areEqual(this.notes, result.notes) && this.language == result.language && this.mode == result.mode && ObjectUtils.areEqual(this.rawTranscript, result.rawTranscript) && this.voiceMemoStatus == result.voiceMemoStatus && ObjectUtils.areEqual(this.smartCorrection, result.smartCorrection)) {
               return true;
            }

            return false;
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // The running value passes through HashUtils.combine and the FormatHelper helpers with
      // factor 31 for each field in turn, following the same field order as equals.
      int result = HashUtils.combine(this.audioFile.hashCode() * 31, 31, this.title);
      result = HashUtils.combine(FormatHelper.combineBoolean(HashUtils.combine(FormatHelper.combineLong(this.recordingTime, result, 31), 31, this.sessionId), 31, this.requiresOptimization), 31, this.notes);
      TranscriptLanguage language = this.language;
      int languageHash;
      // A null language contributes 0, so results without a language still hash without error.
      if (language == null) {
         languageHash = 0;
      } else {
         languageHash = language.hashCode();
      }

      // The value is added and then multiplied by 31, which keeps each field's position
      // significant, so swapping two field values generally changes the hash.
      result = (result + languageHash) * 31;
      result = HashUtils.combine((this.mode.hashCode() + result) * 31, 31, this.rawTranscript);
      RecognizerState voiceMemoStatus = this.voiceMemoStatus;
      int statusHash;
      if (voiceMemoStatus == null) {
         statusHash = 0;
      } else {
         statusHash = voiceMemoStatus.hashCode();
      }

      result = (result + statusHash) * 31;
      Boolean smartCorrection = this.smartCorrection;
      int correctionHash;
      // The last field is added without a further multiply, and a null smartCorrection counts as
      // 0.
      if (smartCorrection != null) {
         correctionHash = smartCorrection.hashCode();
      } else {
         correctionHash = 0;
      }

      return result + correctionHash;
   }

   @Override
   public final String toString() {
      File audioFile = this.audioFile;
      String title = this.title;
      long recordingTime = this.recordingTime;
      String sessionId = this.sessionId;
      boolean requiresOptimization = this.requiresOptimization;
      String notes = this.notes;
      TranscriptLanguage language = this.language;
      RecordingMode mode = this.mode;
      String rawTranscript = this.rawTranscript;
      RecognizerState voiceMemoStatus = this.voiceMemoStatus;
      Boolean smartCorrection = this.smartCorrection;
      // Output has the form RecordingResult(audioFile=..., title=..., ...), with null fields
      // printed as "null".
      StringBuilder builder = new StringBuilder("RecordingResult(audioFile=");
      builder.append(audioFile);
      builder.append(", title=");
      builder.append(title);
      builder.append(", recordingTime=");
      builder.append(recordingTime);
      builder.append(", sessionId=");
      builder.append(sessionId);
      builder.append(", requiresOptimization=");
      builder.append(requiresOptimization);
      builder.append(", notes=");
      builder.append(notes);
      builder.append(", language=");
      builder.append(language);
      builder.append(", mode=");
      builder.append(mode);
      builder.append(", rawTranscript=");
      builder.append(rawTranscript);
      builder.append(", voiceMemoStatus=");
      builder.append(voiceMemoStatus);
      builder.append(", smartCorrection=");
      builder.append(smartCorrection);
      builder.append(")");
      return builder.toString();
   }

}
