/*
 * Success result carrying Data.EMPTY, with equality based on exact class and output data.
 */
package unnamed;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;

public final class SuccessResult extends Result {
   public final Data outputData;

   public SuccessResult() {
      Data empty = Data.EMPTY;
      this.outputData = empty;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && SuccessResult.class == obj.getClass()) {
         SuccessResult other = (SuccessResult)obj;
         return this.outputData.equals(other.outputData);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Mixes the class-name hash with the data's hash, so equal instances, which share the class
      // and equal data, hash alike.
      return SuccessResult.class.getName().hashCode() * 31 + this.outputData.hashCode();
   }

   @Override
   public final String toString() {
      return "Success {mOutputData=" + this.outputData + "}";
   }
}
