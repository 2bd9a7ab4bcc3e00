package unnamed;

/**
 * A value pair of account and desktop names, with equality, hashing and a Target(...) string form.
 */
public final class SyncTarget {
    public final String account;
    public final String desktop;

    public SyncTarget(String account, String desktop) {
        // A null desktop is rejected here with a NullPointerException.
        desktop.getClass();
        this.account = account;
        this.desktop = desktop;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SyncTarget) && account.equals(((SyncTarget) obj).account) && ObjectUtils.areEqual(desktop, ((SyncTarget) obj).desktop);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is the desktop's hash plus 31 times the account's hash.
        return desktop.hashCode() + (account.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return FormatHelper.concat("Target(account=", account, ", desktop=", desktop, ")");
    }
}
