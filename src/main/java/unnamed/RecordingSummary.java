/*
 * Value pair of a title and a ready flag; equality, hash and text all use both fields.
 */
package unnamed;

public final class RecordingSummary {
   public final String title;
   public final boolean ready;

   public RecordingSummary(String title, boolean ready) {
      this.title = title;
      this.ready = ready;
   }

   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof RecordingSummary) {
            RecordingSummary summary = (RecordingSummary)other;
            if (this.title.equals(summary.title) && this.ready == summary.ready) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   public final int hashCode() {
      int $result = this.title.hashCode();
      // Hash is 31 * title hash + Boolean.hashCode(ready), which adds 1231 when ready and 1237
      // when not.
      return Boolean.hashCode(this.ready) + $result * 31;
   }

   public final String toString() {
      return "RecordingSummary(title=" + this.title + ", ready=" + this.ready + ")";
   }
}
