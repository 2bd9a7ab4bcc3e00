/*
 * Keeps the current mobile account state in a store, backed by AccountStorage for persistence. The
 * constructor loads the stored account, or falls back to an account with a hashed id when loading
 * fails. The select, remove, reset, verify and save methods check their input against a snapshot
 * of that state, write storage, then publish a new Account at the snapshot's version plus one.
 * Mutators hold this instance's monitor, and most refuse to run while unlockCheck returns true,
 * with some checking it again just before writing.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountVault {
    public final StateFlow<Account> accountFlow;
    public final AccountStorage vault;
    public final Function0<Boolean> unlockCheck;
    public final MutableStateFlow<Account> accountState;
    public final boolean storageAvailable;

    public AccountVault(AccountStorage vault, Function0<Boolean> unlockCheck) throws IOException, NoSuchAlgorithmException {
        this.vault = vault;
        this.unlockCheck = unlockCheck;

        Account stored = null;
        Throwable failure = null;
        // Reading storage is wrapped so that any Throwable is kept as the failure and
        // construction still finishes.
        try {
            Pair<String, AccountScope> key = vault.getPersonalAccount();
            String localId = vault.getActiveAccountId();
            String email = key != null ? key.getFirst() : null;
            AccountScope scope;
            // A missing key or a missing scope both fall back to AccountScope.GLOBAL; email stays
            // null when there is no key.
            if (key == null || (scope = key.getSecond()) == null) {
                scope = AccountScope.GLOBAL;
            }
            stored = new Account(localId, 0L, email, scope);
        } catch (Throwable cause) {
            failure = cause;
        }

        // False only when reading storage threw; selectAccount, setLocalAccount and the two source
        // methods refuse to run while it is false.
        this.storageAvailable = failure == null;

        if (failure != null) {
            // storage could not be read: derive a stable fallback id from a fixed label
            String unavailable = "unavailable-mobile-vault";

            byte[] bytes = unavailable.getBytes(StandardCharsets.UTF_8);

            // SHA-256 gives 32 bytes, so the resulting id is 64 lowercase hex characters.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);

            StringBuilder sb = new StringBuilder();
            Appendable appendable = sb;
            appendable.append("");
            int index = 0;

            for (byte b : hash) {
                if (++index > 1) {
                    appendable.append("");
                }
                // %02x pads to two digits and prints a negative byte as its unsigned value, so
                // byte -1 becomes ff and byte 10 becomes 0a.
                String formatted = String.format("%02x", b);
                appendable.append(formatted);
            }
            appendable.append("");

            String localAccountId = sb.toString();
            stored = new Account(0L, localAccountId);
        }

        this.accountState = StateFlowKt.MutableStateFlow(stored);
        this.accountFlow = FlowKt.asStateFlow(this.accountState);
    }

    /**
     * Each mutator reads this once and builds its new version from that snapshot.
     */
    public final Account getCurrentAccount() {
        return this.accountState.getValue();
    }

    public final boolean isCurrent(Account account) {
        return account.equals(this.getCurrentAccount());
    }

    /**
     * Locking the vault object uses the same monitor as the synchronized instance methods, so a
     * switch cannot interleave with them.
     */
    public static void selectAccount(AccountVault accountVault, String accountId) {
        synchronized (accountVault) {
            Account current = accountVault.getCurrentAccount();
            if (!accountVault.storageAvailable) {
                throw new IllegalStateException("Mobile account storage unavailable");
            } else if (!Objects.equals(accountId, current.activeAccountId)) {
                // A true result from unlockCheck blocks the switch with
                // AccountSwitchBlockedException.
                if (accountVault.unlockCheck.invoke()) {
                    throw new AccountSwitchBlockedException();
                }

                // A null accountId skips the membership check and is passed on as the new active
                // id; a non-null one must match the id of an entry from vault.getAccounts().
                if (accountId != null) {
                    List<ProfileEntry> accounts = accountVault.vault.getAccounts();
                    boolean found = false;
                    if (!accounts.isEmpty()) {
                        Iterator<ProfileEntry> iter = accounts.iterator();
                        while (true) {
                            if (!iter.hasNext()) {
                                break;
                            }

                            ProfileEntry account = iter.next();
                            if (account.getId().equals(accountId)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        throw new IllegalArgumentException("Mobile account unavailable");
                    }
                }

                // unlockCheck is asked again after the account lookup, just before storage is
                // written.
                if (accountVault.unlockCheck.invoke()) {
                    throw new AccountSwitchBlockedException();
                } else {
                    accountVault.vault.setActiveAccount(accountId);

                    MutableStateFlow<Account> flow = accountVault.accountState;

                    // Example: a snapshot at version 4 is replaced by one at version 5; every
                    // mutator bumps the version this way.
                    long epoch = current.version + 1L;

                    Account newAccount = Account.copy(current, accountId, epoch, 12);
                    flow.setValue(newAccount);
                }
            }
        }
    }

    /**
     * Only the currently active account may be removed; a mismatch throws before storage is
     * touched.
     */
    public final synchronized void updateCredentials(String localId, String email) throws JSONException {
        Account current = getCurrentAccount();

        if (!Objects.equals(current.activeAccountId, localId)) {
            throw new IllegalArgumentException("Mobile account changed");
        } else {
            this.vault.removeAccount(localId, email);
            MutableStateFlow<Account> store = this.accountState;

            long nextEpoch = current.version + 1;

            Account cleared = Account.copy(current, null, nextEpoch, 12);
            store.setValue(cleared);
        }
    }

    /**
     * Makes id with scope the personal account with no active account, running onReset first;
     * returns early when the state already has that id and scope and no active account.
     */
    public final synchronized void setLocalAccount(String id, final AccountScope scope, Function0<Unit> onReset) {
        Account current = getCurrentAccount();

        if (!this.storageAvailable) {
            throw new IllegalStateException("Mobile account storage unavailable");
        } else if (current.activeAccountId == null && Objects.equals(current.personalId, id) && current.scope == scope) {
            return;
        } else if (this.unlockCheck.invoke()) {
            throw new AccountSwitchBlockedException();
        } else {
            // onReset runs before the write, and unlockCheck is checked again afterward because it
            // may have changed in the meantime.
            onReset.invoke();

            if (this.unlockCheck.invoke()) {
                throw new AccountSwitchBlockedException();
            } else {
                final AccountStorage vault = this.vault;

                // Load, apply and write run under the vault's own monitor, so the JSON state is
                // read and rewritten as one step for other holders of that lock.
                synchronized (vault) {
                    JSONObject state = vault.loadState();

                    AccountStorage.applyPersonalAccount(scope, id, state);

                    vault.writeState(state);
                }

                MutableStateFlow<Account> store = this.accountState;

                long nextEpoch = current.version + 1;

                Account localState = new Account(null, nextEpoch, id, scope);
                store.setValue(localState);
            }
        }
    }

    /**
     * Finishes a pending account: syncInfo must still equal the current state and name the profile
     * as active, and unlockCheck must be false.
     */
    public final synchronized void verifyAccount(Account syncInfo, String localAccountId, PendingSignIn token, ProfileEntry profile) throws JSONException {
        Account current = getCurrentAccount();

        if (!syncInfo.equals(current) || !Objects.equals(syncInfo.activeAccountId, profile.getId())) {
            throw new IllegalStateException("Mobile account changed");
        } else if (unlockCheck.invoke()) {
            throw new AccountSwitchBlockedException();
        }

        // A false result from storage throws IllegalStateException and leaves the published state
        // unchanged.
        boolean verified = vault.completePendingAccount(token, profile, localAccountId);

        if (!verified) {
            throw new IllegalStateException("Check failed.");
        } else {
            MutableStateFlow<Account> flow = accountState;

            long nextVersion = syncInfo.version + 1;

            Account cleared = Account.copy(syncInfo, null, nextVersion, 13);
            flow.setValue(cleared);
        }
    }

    /**
     * Valid only when no account is active; with no personal id it returns without touching
     * storage.
     */
    public final synchronized void setAutoSync(boolean enabled) {
        Account current = getCurrentAccount();

        if (current.activeAccountId != null) {
            throw new IllegalStateException("Mobile account changed");
        } else {
           String personalId = current.personalId;
           if (personalId == null) {
              return;
           } else {
              vault.clearPersonalAccount(personalId, enabled, current.scope);

              MutableStateFlow<Account> flow = accountState;

              long nextEpoch = current.version + 1;

              Account sync = new Account(nextEpoch, null);
              flow.setValue(sync);
           }
        }
    }

    /**
     * Saves a CN-scope record that has a sourceKey, skipping the save when no account is active
     * and the record's scoped id already matches the current one.
     */
    public final synchronized void updateSourceIfChanged(Account account, AccountRecord record) {
        if (!storageAvailable || !account.equals(getCurrentAccount())) {
            throw new IllegalStateException("Mobile account changed");
        } else if (unlockCheck.invoke()) {
            throw new AccountSwitchBlockedException();
        }

        if (record.region != AccountScope.CN || record.binding == null) {
            throw new IllegalArgumentException("Account source mismatch");
        } else if (account.activeAccountId == null) {
            String localId = account.getScopedId();
            String computedId = record.region.toScopedId(record.accountId);

            if (Objects.equals(localId, computedId)) return;
        }

        // The published state is not changed here, unlike in replaceSource.
        vault.saveAccount(record, false);
    }

    /**
     * Like updateSourceIfChanged, but it always saves with true and then publishes a state for the
     * record's id and scope at the next version.
     */
    public final synchronized void replaceSource(Account account, AccountRecord record) {
        if (!storageAvailable || !account.equals(getCurrentAccount())) {
            throw new IllegalStateException("Mobile account changed");
        } else if (unlockCheck.invoke()) {
            throw new AccountSwitchBlockedException();
        }

        if (record.region != AccountScope.CN || record.binding == null) {
            throw new IllegalArgumentException("Account source mismatch");
        }

        vault.saveAccount(record, true);

        MutableStateFlow<Account> store = accountState;

        long incrementedEpoch = account.version + 1;

        Account updated = new Account(null, incrementedEpoch, record.accountId, record.region);

        store.setValue(updated);
    }
}
