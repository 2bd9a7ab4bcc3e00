/*
 * Captures four values and, when invoked with no argument, passes them to
 * MainActivity.confirmPersonalUnbind$isCurrent and returns its result. The super call records
 * arity 0 plus the target's name and signature as function-reference metadata.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function0;
import ai.brironex.MainActivity;

public final class PersonalUnbindCheck extends FunctionReferenceImpl implements Function0 {
    public final AccountVault selection;
    public final Account lease;
    public final MainActivity activity;
    public final RefreshCredentials credentials;
    public PersonalUnbindCheck(AccountVault sel, Account lease, MainActivity activity, RefreshCredentials credentials) {
        super(0, MainActivity.class, "isCurrent", "confirmPersonalUnbind$isCurrent(Lai/brironex/data/platform/MobileAccountSelection;Lai/brironex/data/platform/MobileAccountLease;Lai/brironex/MainActivity;Lai/brironex/data/auth/RefreshCredentials;)Z", 0);
        this.selection = sel; this.lease = lease; this.activity = activity; this.credentials = credentials;
    }
    @Override public Object invoke() { return MainActivity.confirmPersonalUnbind$isCurrent(selection, lease, activity, credentials); }
}
