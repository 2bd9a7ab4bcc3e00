/*
 * Abstract Visitable subtype adding one public, mutable retryable flag.
 */
package unnamed;

public abstract class FlaggedWorkerBase extends Visitable {
   public boolean retryable;
}
