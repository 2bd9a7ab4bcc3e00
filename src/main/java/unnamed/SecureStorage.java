/*
 * Process-wide account and credential store. One MMKV instance holds string keys, while getConfig
 * and getLegacyStore reach the current-account and legacy workspace stores. Reads and writes go
 * through the shared lock. Each state change calls bumpVersion, which increments stateVersion and
 * pushes the current scope key into refreshFlow for observers of statusFlow. mmkv must be assigned
 * before any storage call.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;

public final class SecureStorage {
    public static final SecureStorage instance = new SecureStorage();
    
    public static final Lazy<AccountVault> lazyConfig = LazyKt.lazy(() -> {
        try {
            // Account switches are refused while a recording session runs.
            return new AccountVault(getLegacyStore(), () -> RecordingController.isSessionRunning);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    });
    
    public static final Lazy<AccountStorage> lazyLegacyStore = LazyKt.lazy(() -> new AccountStorage(
            () -> getMmkv().decodeString("mobile_accounts_v1"),
            raw -> {
                getMmkv().encode("mobile_accounts_v1", raw);
                return Unit.INSTANCE;
            }));
    
    /**
     * Guards MMKV access and stateVersion; Java monitors are reentrant, so the nested synchronized
     * blocks on this object below do not deadlock.
     */
    public static final Object lock = new Object();
    
    public static final MutableStateFlow<String> refreshFlow = StateFlowKt.MutableStateFlow(null);
    
    public static final StateFlow<String> statusFlow = FlowKt.asStateFlow(refreshFlow);
    /**
     * Incremented only inside bumpVersion while holding lock.
     */
    public static long stateVersion;
    public static MMKV mmkv;
    
    /**
     * Returns null for an enterprise account; otherwise looks up the workspace and account ids in
     * the legacy store.
     */
    public static AccountRecord resolveAccount() {
        Account account = getConfig().getCurrentAccount();
        if (account.activeAccountId != null) {
            return null;
        }
        return getLegacyStore().getWorkspaceAccount(account.personalId, account.scope);
    }

    /**
     * GLOBAL scope reads app_id and app_key as separate strings, and every other scope reads one
     * JSON registration with id and key fields. A missing or blank value gives null; for example,
     * {"id":"a","key":" "} yields null because of the blank key.
     */
    public static Pair<String, String> loadCredentials(AccountScope scope) {
        synchronized (lock) {
            if (scope == AccountScope.GLOBAL) {
                String appId;
                synchronized (lock) {
                    appId = getMmkv().decodeString("app_id");
                }
                if (appId == null || StringsKt.isBlank(appId)) {
                    return null;
                }
                String appKey;
                synchronized (lock) {
                    appKey = getMmkv().decodeString("app_key");
                }
                if (appKey == null || StringsKt.isBlank(appKey)) {
                    return null;
                }
                return new Pair<>(appId, appKey);
            }
            String registration = getMmkv().decodeString("cn_app_registration");
            if (registration == null) {
                return null;
            }
            Pair<String, String> parsed;
            try {
                JSONObject json = new JSONObject(registration);
                String id = json.getString("id");
                if (StringsKt.isBlank(id)) {
                    return null;
                }
                String key = json.getString("key");
                if (StringsKt.isBlank(key)) {
                    return null;
                }
                parsed = new Pair<>(id, key);
            } catch (Throwable e) {
                // JSONObject throws on malformed text or an absent field, which lands here and
                // ends in a null return.
                // A registration that fails to parse yields no credentials
                parsed = null;
            }
            return parsed;
        }
    }

    public static void setEnterpriseMode(boolean autoSync) {
        synchronized (lock) {
            getConfig().setAutoSync(autoSync);
            bumpVersion();
        }
    }

    /**
     * Reuses a stored id and treats a blank one as absent. Otherwise it stores and returns a
     * random UUID with an android-mobile- prefix.
     */
    public static String getOrCreateDeviceId() {
        final String string = getMmkv().decodeString("mobile_device_id");
        if (string != null && !StringsKt.isBlank(string)) {
            return string;
        }
        final String string2 = "android-mobile-" + UUID.randomUUID();
        getMmkv().encode("mobile_device_id", string2);
        return string2;
    }

    /** The remote desktop viewer of the enterprise account: its loopback URL and whether it is on. */
    public static final class EnterpriseRemoteConfig {
        public final String viewerUrl;
        public final boolean isEnabled;

        public EnterpriseRemoteConfig(String viewerUrl, boolean isEnabled) {
            this.viewerUrl = viewerUrl;
            this.isEnabled = isEnabled;
        }
    }

    /**
     * The enterprise account's remote viewer config; null while there is none. Enterprise accounts
     * come from the platform binding, whose client (MobileApiClient) is a refusing stand-in here, so
     * no account brings one.
     */
    public static EnterpriseRemoteConfig getEnterpriseRemoteConfig() {
        return null;
    }

    public static AccountVault getConfig() {
        return lazyConfig.getValue();
    }

    /**
     * Enterprise accounts key on their enterprise id, e.g. enterprise:e1; others use the account's
     * own scopeKey.
     */
    public static String getScopeKey() {
        Account account = getConfig().getCurrentAccount();
        String enterpriseId = account.activeAccountId;
        if (enterpriseId != null) {
            return "enterprise:".concat(enterpriseId);
        }
        return account.scopeKey();
    }

    /**
     * Stores refreshed tokens on the current personal account; a missing or blank refresh token
     * keeps the stored one. With no account stored nothing is written.
     */
    public static void updatePersonalTokens(String accessToken, String refreshToken) {
        synchronized (lock) {
            AccountRecord account = resolveAccount();
            if (account != null) {
                String refresh = refreshToken == null || StringsKt.isBlank(refreshToken) ? account.refreshToken : refreshToken;
                getLegacyStore().saveAccount(new AccountRecord(account.accountId, accessToken, refresh, account.profile, account.requiresRebind, account.region, account.binding), false);
                bumpVersion();
            }
        }
    }

    /** The number of the current personal account; null with none. */
    public static String getHsoNumber() {
        return getConfig().getCurrentAccount().personalId;
    }

    /** The auid of the current personal account, which analytics and diagnostics send; null with none. */
    public static String getWorkspaceCode() {
        return getConfig().getCurrentAccount().personalId;
    }

    public static String getWorkspaceId() {
        return getConfig().getCurrentAccount().personalId;
    }

    /**
     * Prefers the MMKV value and falls back to the legacy JSON. optString gives an empty string
     * for an absent field, which the blank check turns into null.
     */
    public static String getLegacyWorkspaceOwner() {
        String owner;
        synchronized (lock) {
            owner = getMmkv().decodeString("legacy_workspace_owner_v1");
            if (owner == null) {
                final AccountStorage legacyStore = getLegacyStore();
                synchronized (legacyStore) {
                    final String legacyOwner = legacyStore.loadState().optString("legacy_workspace_owner");
                    owner = StringsKt.isBlank(legacyOwner) ? null : legacyOwner;
                }
            }
        }
        return owner;
    }

    /**
     * Logs a warning and returns null until mmkv is assigned.
     */
    public static MMKV getMmkv() {
        if (mmkv != null) {
            return mmkv;
        }
        timber.log.Timber.w("SecureStorage not initialized. Call init() first.");
        return null;
    }

    public static AccountStorage getLegacyStore() {
        return lazyLegacyStore.getValue();
    }

    /**
     * Returns the key stored under the alias if that entry is a SecretKey. Otherwise it generates
     * a 256-bit AES key for GCM without padding, which the Keystore provider keeps under that
     * alias for later calls.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        SecretKey key;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A keystore must be loaded before use, and AndroidKeyStore takes a null parameter.
        keyStore.load(null);
        Key storedKey = keyStore.getKey("brironex_mmkv_key", null);
        if (storedKey instanceof SecretKey) {
            key = (SecretKey) storedKey;
        } else {
            key = null;
        }
        if (key != null) {
            return key;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        KeyGenParameterSpec build = new KeyGenParameterSpec.Builder("brironex_mmkv_key", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
        keyGenerator.init(build);
        SecretKey generateKey = keyGenerator.generateKey();
        return generateKey;
    }

    /**
     * Called after each state change so that listeners of refreshFlow receive the scope key
     * computed after the change.
     */
    public static void bumpVersion() {
        synchronized (lock) {
            stateVersion++;
            refreshFlow.setValue(getScopeKey());
        }
    }

    /**
     * Both values must be non-blank. They are written as the JSON registration that
     * loadCredentials reads for non-GLOBAL scopes, then synced to disk.
     */
    public static void saveCredentials(String legacyId, String appKey) {
        try {
            synchronized (lock) {
                if (StringsKt.isBlank(legacyId) || StringsKt.isBlank(appKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // encode returns false when the write fails, which becomes an
                // IllegalStateException.
                if (!getMmkv().encode("cn_app_registration", new JSONObject().put("id", legacyId).put("key", appKey).toString())) {
                    throw new IllegalStateException("Check failed.");
                }
                getMmkv().sync();
            }
        } catch (Throwable thrown) {
            // Every failure, including the checks above, is rethrown as the same throwable.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
