/*
 * Continuation for RemoteAccess.resolveDesktopDeviceId that keeps a vault and an account
 * across suspension.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class VaultReadContinuation extends ContinuationImpl {
   public int state;
   public Object result;
   public AccountVault vault;
   public Account account;

   public VaultReadContinuation(Continuation continuation) {
      super(continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.state |= Integer.MIN_VALUE;
      // Stores the resumed value and sets the sign bit of state, then re-enters with null
      // arguments and itself.
      return RemoteAccess.resolveDesktopDeviceId(null, null, null, null, this);
   }
}
