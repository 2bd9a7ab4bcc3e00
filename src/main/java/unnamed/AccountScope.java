/*
 * Where a personal account was issued: the global service or the domestic (CN) one. key names the
 * region's map of personal accounts in the stored account document.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum AccountScope {
    GLOBAL("personal_accounts"),
    CN("cn_personal_accounts");

    public static final List<AccountScope> ALL = Arrays.asList(values());

    public final String key;

    AccountScope(String key) {
        this.key = key;
    }

    /** The id under which an account of this scope is known across scopes, e.g. CN:42. */
    public final String toScopedId(String id) {
        return this == GLOBAL ? id : name() + ":" + id;
    }
}
