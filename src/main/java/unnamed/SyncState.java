/*
 * A plain enum of four states with no fields or behaviour; ordinals follow declaration order.
 */
package unnamed;

public enum SyncState {
   ProcessingLocal,
   RecoveringLocal,
   SavedPendingSync,
   Failed;

   private SyncState() {
   }
}
