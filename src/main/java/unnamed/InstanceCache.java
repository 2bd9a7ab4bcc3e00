/*
 * Keeps one ImportSession per SyncSettings value, created lazily in a static map. Settings come
 * from an account in one of two ways. If the account has a legacy device id, that id becomes the
 * settings directly. Otherwise the settings are derived from the user id, the scope and the legacy
 * workspace owner. get resolves the settings of the current account and hands them to getOrCreate.
 * getOrCreate is synchronized, so concurrent callers with equal settings receive the same session.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.regex.Pattern;

public final class InstanceCache {
    public static final InstanceCache INSTANCE = new InstanceCache();
    /**
     * Lookups rely on SyncSettings equality, so equal settings reuse one session. Nothing in this
     * class removes entries.
     */
    public static final LinkedHashMap instances = new LinkedHashMap();

    public static SyncSettings requestFromConfig(Account account) {
        account.getClass();
        String legacyDeviceId = account.activeAccountId;
        if (legacyDeviceId != null) {
            // The id must be exactly 64 lowercase hex characters. The same id written in
            // uppercase, or one of 63 characters, fails the requirement.
            if (!Pattern.compile("[a-f0-9]{64}").matcher(legacyDeviceId).matches()) {
                Logger2.failRequirement("Failed requirement.");
                return null;
            }
            return new SyncSettings(legacyDeviceId, false, true);
        }
        String userId = account.personalId;
        AccountScope accountScope = account.scope;
        SecureStorage secureStorage = SecureStorage.instance;
        return ActiveChecks.settingsFor(userId, accountScope, SecureStorage.getLegacyWorkspaceOwner());
    }

    public static SyncSettings defaultRequest() {
        SecureStorage secureStorage = SecureStorage.instance;
        // The current account is read on every call, so after an account switch this returns a
        // different key and leads to a separate session.
        return requestFromConfig(SecureStorage.getConfig().getCurrentAccount());
    }

    public static ImportSession get(Context context) {
        context.getClass();
        return getOrCreate(context, defaultRequest());
    }

    public static synchronized ImportSession getOrCreate(Context context, SyncSettings syncSettings) {
        Context baseContext;
        context.getClass();
        syncSettings.getClass();
        LinkedHashMap linkedHashMap = instances;
        Object session = linkedHashMap.get(syncSettings);
        if (session == null) {
            Context applicationContext = context.getApplicationContext();
            // Unwrap earlier wrappers down to the real application context.
            while (applicationContext instanceof ActivityContext2) {
                ActivityContext2 activityContext2 = (ActivityContext2) applicationContext;
                applicationContext = activityContext2.getBaseContext();
            }
            baseContext = applicationContext;
            Object requireNonNull = Objects.requireNonNull(baseContext);
            // The new session wraps the unwrapped context together with the settings it was
            // created for. It is stored before returning, so later calls with equal settings reuse
            // it.
            session = new ImportSession(new ActivityContext2((Context) requireNonNull, syncSettings));
            linkedHashMap.put(syncSettings, session);
        }
        return (ImportSession) session;
    }
}
