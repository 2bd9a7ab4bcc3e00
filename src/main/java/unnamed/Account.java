/*
 * One published state of the phone's account selection: the active mobile (workspace) account,
 * if any, and the personal account with its scope. version grows by one with each change, so a
 * caller can tell whether the state it read is still current.
 */
package unnamed;

import java.util.Objects;

public final class Account {
    public final String activeAccountId;
    public final long version;
    public final String personalId;
    public final AccountScope scope;

    public Account(String activeAccountId, long version, String personalId, AccountScope scope) {
        this.activeAccountId = activeAccountId;
        this.version = version;
        this.personalId = personalId;
        this.scope = scope == null ? AccountScope.GLOBAL : scope;
    }

    public Account(long version, String personalId) {
        this(null, version, personalId, AccountScope.GLOBAL);
    }

    /** Copies with a new active id and version; mask bit 0 keeps the current active id. */
    public static Account copy(Account account, String activeAccountId, long version, int mask) {
        String active = (mask & 1) != 0 ? account.activeAccountId : activeAccountId;
        return new Account(active, version, account.personalId, account.scope);
    }

    public final String getScopedId() {
        return personalId == null ? null : scope.toScopedId(personalId);
    }

    /** The key observers of SecureStorage see for this selection. */
    public final String scopeKey() {
        return personalId == null ? scope.name() : "personal:" + getScopedId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Account)) return false;
        Account other = (Account) o;
        return version == other.version && Objects.equals(activeAccountId, other.activeAccountId)
                && Objects.equals(personalId, other.personalId) && scope == other.scope;
    }

    @Override
    public int hashCode() {
        return Objects.hash(activeAccountId, version, personalId, scope);
    }
}
