/*
 * Holds a Throwable as a failed result value, as ChatHubLambda does when a response is not valid
 * JSON. Two failures are equal when ObjectUtils.areEqual accepts their exceptions, the hash is the
 * exception's hash, and toString prints Failure(exception).
 */
package unnamed;

import java.io.Serializable;

public final class ResultFailure implements Serializable {
   public final Throwable exception;

   public ResultFailure(Throwable exception) {
      this.exception = exception;
   }

   public final boolean equals(Object other) {
      if (other instanceof ResultFailure && ObjectUtils.areEqual(this.exception, ((ResultFailure)other).exception)) {
         return true;
      } else {
         return false;
      }
   }

   public final int hashCode() {
      return this.exception.hashCode();
   }

   public final String toString() {
      StringBuilder text = new StringBuilder("Failure(");
      text.append(this.exception);
      text.append(')');
      return text.toString();
   }
}
