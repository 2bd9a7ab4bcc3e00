/*
 * Keeps mobile accounts and per-region personal accounts in one versioned JSON document. The
 * document is read whole from the reader and written whole through the writer. Each public
 * operation loads the document, checks its preconditions against the stored values, changes the
 * in-memory JSONObject and writes it back. The instance lock stops one load-check-write sequence
 * from interleaving with another. Static helpers convert between stored JSON and ProfileEntry or
 * AccountRecord values. The pointer keys active_account, personal_account and personal_source pick
 * the current records, and a caller working from old data is caught by comparing the tokens,
 * session id, pending token or config it last saw with what is stored.
 */
package unnamed;
import kotlin.sequences.Sequence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStorage {
    /**
     * Supplies the stored document as a string, or null when nothing has been stored yet;
     * loadState then starts from an empty version 1 document.
     */
    public final Function0<String> reader;
    /**
     * Receives the whole serialized document on every write; no method writes only part of it.
     */
    public final Function1<String, Unit> writer;

    public AccountStorage(Function0<String> reader, Function1<String, Unit> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Builds a ProfileEntry from one entry of the accounts map. config and tokens must be objects,
     * and getJSONObject throws JSONException when either is absent. The config is serialized back
     * to text and parsed again together with its config_url, so a config without that key also
     * fails. The optional ids use a limit of 36 in optBoundedString, display_name uses 128, and
     * emptyToNull maps an empty value to null, which matches accountToJson leaving null fields
     * out.
     */
    public static ProfileEntry parseAccount(JSONObject value) throws JSONException {
        JSONObject config = value.getJSONObject("config");
        Set known = PlatformConfig.KNOWN_KEYS;
        String text = config.toString();
        // getClass() here and below only forces a NullPointerException when the value is null.
        text.getClass();
        String url = config.getString("config_url");
        url.getClass();
        PlatformConfig platform = PlatformConfig.parse(text, url);
        String str = emptyToNull(optBoundedString(value, "subject_id", 36));
        String name = optBoundedString(value, "display_name", 128);
        JSONObject token = value.getJSONObject("tokens");
        token.getClass();
        Session2 session = AppUtils2.parseMobileSession(token);
        String mobileDeviceId = emptyToNull(optBoundedString(value, "mobile_device_id", 36));
        String initialDesktopId = emptyToNull(optBoundedString(value, "initial_desktop_id", 36));

        return new ProfileEntry(platform, str, name, session, mobileDeviceId, initialDesktopId);
    }

    /**
     * Builds the AccountRecord for a region's storage entry. optString yields an empty string for
     * a missing key, so absent and empty tokens or profile both become null, and requires_rebind
     * defaults to false. A domestic_binding, when present, needs a config object and a
     * desktop_device_id that is a non-empty string of at most 64 characters. Otherwise a warning
     * is logged and the whole record comes back as null, not as a record without its binding.
     */
    public static AccountRecord parseSourceAccount(AccountScope scope, String str, JSONObject value) {
        try {
            // accessToken
            String accessToken = value.optString("access_token");
            accessToken.getClass();
            if (accessToken.length() <= 0) {
                accessToken = null;
            }
            // refreshToken
            String refreshToken = value.optString("refresh_token");
            refreshToken.getClass();
            if (refreshToken.length() <= 0) {
                refreshToken = null;
            }
            // profile
            String profile = value.optString("profile");
            profile.getClass();
            if (profile.length() <= 0) {
                profile = null;
            }
            boolean requiresRebind = value.optBoolean("requires_rebind");
            
            // binding
            JSONObject bindingValue = value.optJSONObject("domestic_binding");
            DeviceRef binding;
            if (bindingValue != null) {
                DomesticPlatformConfigParser parser = DomesticPlatformConfig.PARSER;
                String configText = bindingValue.getJSONObject("config").toString();
                configText.getClass();
                DomesticPlatformConfig platform = parser.parse(configText);
                Object deviceValue = bindingValue.opt("desktop_device_id");
                if (!(deviceValue instanceof String) || ((CharSequence) deviceValue).length() <= 0) {
                    timber.log.Timber.w("Invalid platform field");
                    return null;
                }
                String desktopDeviceId = (String) deviceValue;
                if (desktopDeviceId.length() > 64) {
                    timber.log.Timber.w("Invalid platform field");
                    return null;
                }
                binding = new DeviceRef(platform, desktopDeviceId);
            } else {
                binding = null;
            }

            return new AccountRecord(str, accessToken, refreshToken, profile, requiresRebind, scope, binding);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Does the reverse of parseAccount. org.json removes a key when put is given null, so a null
     * subjectId, mobileDeviceId or initialDesktopId is left out and reads back as null.
     */
    public static JSONObject accountToJson(ProfileEntry profileEntry) throws JSONException {
        // Put config into a JSONObject
        JSONObject configObj = profileEntry.config.toJson();

        // Start building the main object with the simple key-value pairs
        JSONObject result = new JSONObject().put("config", configObj).put("subject_id", profileEntry.subjectId).put("display_name", profileEntry.displayName).put("tokens", profileEntry.tokens.toJson()).put("mobile_device_id", profileEntry.mobileDeviceId).put("initial_desktop_id", profileEntry.initialDesktopId);
        result.getClass();
        return result;
    }

    /**
     * Does the reverse of parseSourceAccount. Null tokens or profile are dropped by put, and
     * domestic_binding is left out entirely when there is no binding. The binding config is
     * rebuilt from the DomesticPlatformConfig fields plus fixed schema, auth, hub and relay
     * protocol values, so fields of the parsed config that DomesticPlatformConfig does not hold
     * are not written back.
     */
    public static JSONObject workspaceToJson(AccountRecord accountRecord) throws JSONException {
        JSONObject result = new JSONObject().put("access_token", accountRecord.accessToken).put("refresh_token", accountRecord.refreshToken).put("profile", accountRecord.profile).put("requires_rebind", accountRecord.requiresRebind);
        DeviceRef binding = accountRecord.binding;
        JSONObject bindingObj;
        if (binding != null) {
            JSONObject wrapper = new JSONObject();
            DomesticPlatformConfig platform = binding.platform;
            JSONObject configObj = new JSONObject().put("schema", "brironex.mobile-platform").put("schema_version", 1)
                    .put("deployment_id", platform.deploymentId).put("revision", platform.revision).put("display_name", platform.displayName)
                    .put("config_url", "https://api.platform.example/mobile/platform-config")
                    .put("api_base_url", "https://api.platform.example")
                    .put("auth", new JSONObject().put("type", "brironex-session-v1").put("binding_protocol_version", 1))
                    .put("hub", new JSONObject().put("api_base_url", platform.hubApiBaseUrl).put("protocol_version", 1))
                    .put("relay",
                    new JSONObject().put("api_base_url", platform.relayApiBaseUrl).put("protocol_version", 1).put("node_id", platform.nodeId));
            // One flag per known capability, true when the config lists it
            Iterable names = DomesticPlatformConfig.CAPABILITY_NAMES;
            int capacity;
            // Sized from the number of capability names, with a floor of 16; LinkedHashMap keeps
            // CAPABILITY_NAMES order. Every known name is written, so a missing capability appears
            // as false instead of being omitted. For example, names [a, b] with platform
            // capabilities {b} give {a: false, b: true}.
            Map<String, Boolean> capabilities = new LinkedHashMap<>();
            for (Object item : names) {
                String capability = (String) item;
                capabilities.put(capability, platform.capabilities.contains(capability));
            }
            JSONObject fullConfig = configObj.put("capabilities", new JSONObject(capabilities));
            fullConfig.getClass();
            bindingObj = wrapper.put("config", fullConfig).put("desktop_device_id", binding.desktopDeviceId);
        } else {
            bindingObj = null;
        }

        return result.put("domestic_binding", bindingObj);
    }

    /**
     * Returns null when legacy_import is absent. Otherwise target is required, because getString
     * throws without it, and completed defaults to false. A fresh claim, stored with only its
     * target, therefore reads back as not completed.
     */
    public static LegacyImport parseLegacyImport(JSONObject state) {
        JSONObject legacyImport;
        try {
            legacyImport = state.optJSONObject("legacy_import");
            if (legacyImport == null) {
                return null;
            }
            return new LegacyImport(Objects.requireNonNull(legacyImport.getString("target")), legacyImport.optBoolean("completed"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Points the personal selection at an account in the given region's storage, changing only the
     * in-memory state; the caller writes it. The account must exist and must not need a rebind,
     * and in CN it must also have a domestic_binding. Otherwise a warning is logged and state is
     * left untouched, active_account included. personal_source is stored only for CN because
     * readers treat its absence as GLOBAL. A null id clears both keys. Both successful paths also
     * remove active_account, so a personal selection made here replaces any active mobile account.
     */
    public static void applyPersonalAccount(AccountScope region, String active, JSONObject state) {
        try {
            if (active != null) {
                JSONObject storage = state.optJSONObject(region.key);
                JSONObject raw = storage != null ? storage.optJSONObject(active) : null;
                if (raw != null && !raw.optBoolean("requires_rebind")) {
                    if (region != AccountScope.CN || raw.optJSONObject("domestic_binding") != null) {
                        state.put("personal_account", active);
                        if (region == AccountScope.CN) {
                            state.put("personal_source", region.name());
                        } else {
                            state.remove("personal_source");
                        }
                    } else {
                        timber.log.Timber.w("Personal account unavailable");
                        return;
                    }
                } else {
                    timber.log.Timber.w("Personal account unavailable");
                    return;
                }
            } else {
                state.remove("personal_account");
                state.remove("personal_source");
            }
            state.remove("active_account");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Lists every stored mobile account by passing each key of the accounts map through the
     * parseAccount, all from one snapshot loaded under the lock.
     */
    public final synchronized List<ProfileEntry> getAccounts() {
        List<ProfileEntry> list;
        try {
            JSONObject state = this.loadState();
            JSONObject accountsJson = state.getJSONObject("accounts");
            Iterator<String> keys = accountsJson.keys();
            keys.getClass();
            list = new ArrayList<ProfileEntry>();
            while (keys.hasNext()) {
                String id = keys.next();
                ProfileEntry entry = parseAccount(accountsJson.getJSONObject(id));
                // An entry whose parsed id differs from its key is reported and dropped.
                if (entry.getId().equals(id)) {
                    list.add(entry);
                } else {
                    timber.log.Timber.w("Mobile account identity mismatch");
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
        return list;
    }

    /**
     * Returns null when no mobile account is active. A stored active_account must be a non-empty
     * string of at most 64 characters and must name an existing entry whose parsed id equals its
     * key. Any other shape throws IllegalArgumentException instead of falling back to null.
     */
    public final String getActiveAccountId() throws JSONException {
        String str;
        synchronized (this) {
            JSONObject state = this.loadState();
            if (state.has("active_account")) {
                Object activeValue = state.opt("active_account");
                if (!(activeValue instanceof String) || ((CharSequence) activeValue).length() <= 0 || ((String) activeValue).length() > 64) {
                    throw new IllegalArgumentException("Invalid platform field");
                }
                String activeId = (String) activeValue;
                JSONObject accountsJson = state.getJSONObject("accounts");
                JSONObject accountObj = accountsJson.optJSONObject(activeId);
                if (accountObj != null) {
                    ProfileEntry entry = parseAccount(accountObj);
                    // Catches an entry filed under the wrong key, e.g. active_account "a1" naming
                    // an entry whose own id parses to "b2".
                    if (!entry.getId().equals(activeId)) {
                        throw new IllegalArgumentException("Active mobile account mismatch");
                    }
                    str = activeId;
                } else {
                    throw new IllegalArgumentException("Active mobile account unavailable");
                }
            } else {
                str = null;
            }

        }
        return str;
    }

    /**
     * Turns the personal selection into an id and region. A blank or absent personal_account means
     * there is no selection and gives null. The region falls back to GLOBAL without
     * personal_source, and an unknown name makes valueOf throw. The target must pass the same
     * checks as in applyPersonalAccount, so a pointer that has become unusable throws instead of
     * returning null.
     */
    public final synchronized Pair<String, AccountScope> getPersonalAccount() throws JSONException {
        Pair<String, AccountScope> connectionKey;
        JSONObject state = this.loadState();
        String pointer = state.optString("personal_account");
        pointer.getClass();
        if (StringsKt.isBlank(pointer)) {
            pointer = null;
        }
        connectionKey = null;
        if (pointer == null) {
            return null;
        }
        AccountScope region = state.has("personal_source") ? AccountScope.valueOf(state.getString("personal_source")) : AccountScope.GLOBAL;
        JSONObject storage = state.getJSONObject(region.key);
        JSONObject raw = storage.optJSONObject(pointer);
        if (raw != null && !raw.optBoolean("requires_rebind")) {
            if (region != AccountScope.CN || raw.optJSONObject("domestic_binding") != null) {
                if (region == AccountScope.CN) {
                    AccountRecord parsed = parseSourceAccount(region, pointer, raw);
                    if (parsed.binding == null) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                connectionKey = new Pair<>(pointer, region);
            } else {
                throw new IllegalArgumentException("Active personal account unavailable");
            }
        } else {
            throw new IllegalArgumentException("Active personal account unavailable");
        }
        return connectionKey;
    }

    /**
     * Returns the id under which this account's token refresh should be requested. The caller's
     * tokens must equal the stored ones, so a caller holding old tokens gets an exception. A
     * stored id must have UUID form (version digit 1 to 8, variant 8, 9, a or b) and is returned
     * in lower case. When there is none, a random UUID is stored at once, so repeated calls return
     * the same id until refreshTokens removes it.
     */
    public final synchronized String getRefreshRequestId(String id, Session2 tokens) {
        String newId;
        try {
            JSONObject state = this.loadState();
            JSONObject accountsJson = state.getJSONObject("accounts");
            JSONObject rawAccount = accountsJson.getJSONObject(id);
            rawAccount.getClass();
            ProfileEntry account = parseAccount(rawAccount);
            if (!account.tokens.equals(tokens)) {
                throw new IllegalArgumentException("Mobile session changed");
            }
            newId = rawAccount.optString("refresh_request_id", "");
            newId.getClass();
            if (newId.length() > 0) {
                Pattern uuidPattern = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-8][0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}");
                uuidPattern.getClass();
                if (!uuidPattern.matcher(newId).matches()) {
                    throw new IllegalArgumentException("Invalid platform identity");
                }
                String cleanedId = newId.toLowerCase(Locale.ROOT);
                cleanedId.getClass();
                newId = cleanedId;
            } else {
                UUID newUuid = UUID.randomUUID();
                newUuid.getClass();
                newId = newUuid.toString();
                newId.getClass();
                rawAccount.put("refresh_request_id", newId);
                // Only this branch writes; returning an existing id leaves the stored document
                // unchanged.
                this.writeState(state);
            }

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
        return newId;
    }

    /**
     * Stores the account produced by a pending sign-in. It returns false when the stored pending
     * token no longer equals the request's, which means another request now holds the pending
     * slot. The account's config must equal the request's platform. With previousSession set, the
     * call must re-sign-in the active account: the stored session id and mobile device id must
     * match and the configs must be compatible. Without previousSession, overwriting the active
     * account is allowed only with identical tokens. The pending marker is removed in the same
     * write.
     */
    public final boolean completePendingAccount(PendingSignIn pendingRequest, ProfileEntry newAccount, String previousSession) throws JSONException {
        synchronized (this) {
            pendingRequest.getClass();
            newAccount.getClass();
            if (!newAccount.config.equals(pendingRequest.platform)) {
                throw new IllegalArgumentException("Mobile account source mismatch");
            }
            JSONObject state = this.loadState();
            if (!Objects.equals(state.optString("pending"), pendingRequest.getPendingToken())) {
                return false;
            }
            JSONObject accountsJson = state.getJSONObject("accounts");
            // With 64 accounts stored a new id is refused, but replacing one of those 64 still
            // succeeds.
            if (accountsJson.length() >= 64 && !accountsJson.has(newAccount.getId())) {
                throw new IllegalArgumentException("Too many mobile accounts");
            }
            boolean wasActive = Objects.equals(state.optString("active_account"), newAccount.getId());
            if (previousSession != null) {
                if (!wasActive) {
                    throw new IllegalStateException("Mobile account changed");
                }
                ProfileEntry existing = parseAccount(accountsJson.getJSONObject(newAccount.getId()));
                if (!existing.tokens.sessionId.equals(previousSession) || !existing.mobileDeviceId.equals(newAccount.mobileDeviceId)) {
                    throw new IllegalStateException("Check failed.");
                }
                existing.config.requireCompatible(newAccount.config);
            } else if (wasActive) {
                ProfileEntry another = parseAccount(accountsJson.getJSONObject(newAccount.getId()));
                if (!another.tokens.equals(newAccount.tokens)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            accountsJson.put(newAccount.getId(), accountToJson(newAccount));
            state.remove("pending");
            this.writeState(state);
            return true;
        }
    }

    /**
     * Deletes a mobile account only when it is the active one and its stored session id still
     * equals previousSession. The active pointer is cleared in the same write, so it does not name
     * the deleted entry.
     */
    public final synchronized void removeAccount(String id, String previousSession) throws JSONException {
        JSONObject state = this.loadState();
        if (!Objects.equals(state.optString("active_account"), id)) {
            throw new IllegalArgumentException("Mobile account changed");
        }
        JSONObject accountsJson = state.getJSONObject("accounts");
        JSONObject rawAccount = accountsJson.getJSONObject(id);
        rawAccount.getClass();
        ProfileEntry existing = parseAccount(rawAccount);
        if (!existing.tokens.sessionId.equals(previousSession)) {
            throw new IllegalArgumentException("Mobile session changed");
        }
        accountsJson.remove(id);
        state.remove("active_account");
        this.writeState(state);
    }

    /**
     * Drops the current personal account of the given region. No mobile account may be active,
     * personal_account must name this id, and personal_source must resolve to the same region,
     * with absent meaning GLOBAL. With tokensOnly the record stays but loses both tokens and is
     * marked requires_rebind, which makes applyPersonalAccount and getPersonalAccount refuse it
     * until it is saved again. Otherwise the record is deleted. Both personal pointers are cleared
     * either way.
     */
    public final synchronized void clearPersonalAccount(String id, boolean tokensOnly, AccountScope region) {
        try {
            id.getClass();
            region.getClass();
            JSONObject state = this.loadState();
            if (state.has("active_account")) {
                throw new IllegalStateException("Check failed.");
            }
            if (!Objects.equals(state.optString("personal_account"), id)) {
                throw new IllegalStateException("Check failed.");
            }
            AccountScope storedRegion = state.has("personal_source") ? AccountScope.valueOf(state.getString("personal_source")) : AccountScope.GLOBAL;
            if (storedRegion != region) {
                throw new IllegalStateException("Check failed.");
            }
            JSONObject storage = state.getJSONObject(region.key);
            if (tokensOnly) {
                JSONObject raw = storage.getJSONObject(id);
                raw.remove("access_token");
                raw.remove("refresh_token");
                raw.put("requires_rebind", true);
            } else {
                storage.remove(id);
            }
            state.remove("personal_account");
            state.remove("personal_source");
            this.writeState(state);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Marks the claimed legacy import as done. The import must exist and name the same target, and
     * a call after completion returns without writing.
     */
    public final synchronized void markLegacyImportCompleted(String target) {
        try {
            target.getClass();
            JSONObject state = this.loadState();
            LegacyImport legacy = parseLegacyImport(state);
            if (legacy == null) {
                throw new IllegalStateException("Required value was null.");
            }
            if (!legacy.target.equals(target)) {
                throw new IllegalStateException("Check failed.");
            }
            if (legacy.completed) {
                return;
            }
            JSONObject legacyObj = state.getJSONObject("legacy_import");
            legacyObj.put("completed", true);
            this.writeState(state);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Replaces an account's tokens after a refresh, as a compare-and-set. It returns false without
     * writing when the account is gone, its tokens differ from previousTokens, or its
     * refresh_request_id differs from expectedRequestId; each case means another refresh or
     * sign-in got there first. The new tokens must keep the same session id. Removing
     * refresh_request_id makes the next getRefreshRequestId call create a new id.
     */
    public final boolean refreshTokens(String id, Session2 previousTokens, String expectedRequestId, Session2 newTokens) {
        try {
            synchronized (this) {
                expectedRequestId.getClass();
                newTokens.getClass();
                if (!newTokens.sessionId.equals(previousTokens.sessionId)) {
                    throw new IllegalArgumentException("Mobile session changed");
                }
                JSONObject state = this.loadState();
                JSONObject rawAccounts = state.getJSONObject("accounts");
                JSONObject rawAccount = rawAccounts.optJSONObject(id);
                if (rawAccount == null) {
                    return false;
                }
                ProfileEntry account = parseAccount(rawAccount);
                if (!account.tokens.equals(previousTokens) || !Objects.equals(rawAccount.optString("refresh_request_id"), expectedRequestId)) {
                    return false;
                }
                rawAccount.put("tokens", newTokens.toJson());
                rawAccount.remove("refresh_request_id");
                this.writeState(state);
                return true;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads and checks the whole document. With no stored string it returns a new empty version 1
     * document, which is stored only once a caller writes it. Otherwise the UTF-8 encoding must be
     * at most 4194304 bytes (4 MiB), version must be 1, accounts must be an object, and every
     * AccountScope key present must hold an object. Failing any of these logs a warning and
     * returns null.
     */
    public final JSONObject loadState() {
        JSONObject parsed;
        try {
            String raw = this.reader.invoke();
            if (raw == null) {
                JSONObject rawValue = new JSONObject().put("version", 1).put("accounts", new JSONObject());
                rawValue.getClass();
                return rawValue;
            }

            byte[] bytes = raw.getBytes(StandardCharsets.UTF_8);
            bytes.getClass();
            if (bytes.length <= 4194304) {
                parsed = new JSONObject(raw);
                if (Objects.equals(parsed.opt("version"), 1) && (parsed.opt("accounts") instanceof JSONObject)) {
                    for (AccountScope region : AccountScope.ALL) {
                        if (parsed.has(region.key) && !(parsed.opt(region.key) instanceof JSONObject)) {
                            timber.log.Timber.w("Invalid personal account storage");
                            return null;
                        }
                    }
                    return parsed;
                } else {
                    timber.log.Timber.w("Unsupported mobile account storage");
                    return null;
                }
            } else {
                timber.log.Timber.w("Mobile accounts too large");
                return null;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Records the owner of the legacy workspace, which must be a GLOBAL record. The first call
     * creates personal_accounts, seeded with the owner's record if there is one, sets
     * legacy_workspace_owner when no legacy import is claimed and, unless the stored record needs
     * a rebind, selects it as personal_account. Later calls only fill in an owner that is still
     * missing and only when no legacy import is claimed. claimLegacyImport refuses once an owner
     * is recorded, so the two exclude each other.
     */
    public final synchronized void setLegacyWorkspaceOwner(AccountRecord owner) throws JSONException {
        if (owner != null && owner.region != AccountScope.GLOBAL) {
            throw new IllegalArgumentException("Legacy account source mismatch");
        }
        JSONObject state = this.loadState();
        if (state.has("personal_accounts")) {
            if (owner != null && !state.has("legacy_workspace_owner") && !state.has("legacy_import")) {
                state.put("legacy_workspace_owner", owner.accountId);
                this.writeState(state);
            }
            return;
        }
        JSONObject workspaces = new JSONObject();
        if (owner != null) {
            AccountRecord normalizedOwner = owner;
            // Records without a usable access token are stored in their copied form
            String accessToken = normalizedOwner.accessToken;
            if (accessToken == null || StringsKt.isBlank(accessToken)) {
                normalizedOwner = new AccountRecord(owner.accountId, null, null, owner.profile, true, owner.region, owner.binding);
            }
            workspaces.put(owner.accountId, workspaceToJson(normalizedOwner));
            if (!state.has("legacy_import")) {
                state.put("legacy_workspace_owner", owner.accountId);
            }
            if (!normalizedOwner.requiresRebind) {
                state.put("personal_account", owner.accountId);
            }
        }

        // Written even when owner is null, so an empty personal_accounts object still sends later
        // calls down the early-return path.
        state.put("personal_accounts", workspaces);
        this.writeState(state);
    }

    /**
     * Looks up one record in the region's storage. A null id, missing storage or missing entry all
     * give null, and so does an entry whose domestic_binding fails validation in
     * parseSourceAccount.
     */
    public final synchronized AccountRecord getWorkspaceAccount(String str, AccountScope scope) {
        AccountRecord accountRecord;
        scope.getClass();
        if (str == null) {
            return null;
        }
        JSONObject storage = this.loadState().optJSONObject(scope.key);

        if (storage != null) {
            JSONObject rawAccount = storage.optJSONObject(str);
            accountRecord = rawAccount == null ? null : parseSourceAccount(scope, str, rawAccount);
        } else {
            accountRecord = null;
        }

        return accountRecord;
    }

    /**
     * Returns the shared empty list when the region has no storage yet; otherwise maps each stored
     * id through parseSourceAccount with the scope, dropping entries that fail its checks.
     */
    public final synchronized List getAccountsBySource(AccountScope scope) {
        List list;
        scope.getClass();
        JSONObject source = this.loadState().optJSONObject(scope.key);
        if (source == null) {
            return Collections.emptyList();
        }
        Iterator<String> keys = source.keys();
        keys.getClass();
        list = new ArrayList<AccountRecord>();
        while (keys.hasNext()) {
            String id = keys.next();
            AccountRecord record = parseSourceAccount(scope, id, source.optJSONObject(id));
            if (record != null) {
                list.add(record);
            }
        }
        return list;
    }

    /**
     * Claims the legacy import for a workspace id that must be exactly 64 lowercase hex
     * characters. It returns false once a legacy workspace owner is recorded. An existing claim is
     * answered without writing: true only while it is unfinished and names the same target, so
     * retrying a claim succeeds but a different target or a completed import is refused. Otherwise
     * a new claim holding only its target is stored.
     */
    public final synchronized boolean claimLegacyImport(String targetWorkspaceId) {
        try {
            targetWorkspaceId.getClass();
            Pattern hashPattern = Pattern.compile("[a-f0-9]{64}");
            hashPattern.getClass();
            if (!hashPattern.matcher(targetWorkspaceId).matches()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            JSONObject state = this.loadState();
            if (state.has("legacy_workspace_owner")) {
                return false;
            }
            LegacyImport existing = parseLegacyImport(state);
            if (existing != null) {
                return !existing.completed && existing.target.equals(targetWorkspaceId);
            } else {
                JSONObject legacyImportObj = new JSONObject().put("target", targetWorkspaceId);
                state.put("legacy_import", legacyImportObj);
                this.writeState(state);
                return true;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Not synchronized itself; every caller here calls it while holding the instance lock and
     * after all its checks, so a failed check leaves the stored document unchanged.
     */
    public final void writeState(JSONObject state) {
        String raw = state.toString();
        raw.getClass();
        this.writer.invoke(raw);
    }

    /**
     * Stores a regional record under its account id and creates the region's storage on first use.
     * The id must be non-blank and at most 128 characters, and only CN records may carry a
     * binding. The 64-entry limit counts per region and never blocks replacing an existing id.
     * With makeActive the record is also selected through applyPersonalAccount, which may decline
     * with a warning, e.g. when requiresRebind is set. The record is saved either way.
     */
    public final synchronized void saveAccount(AccountRecord account, boolean makeActive) {
        try {
            account.getClass();
            if (StringsKt.isBlank(account.accountId) || account.accountId.length() > 128) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (account.binding == null || account.region == AccountScope.CN) {
                JSONObject state = this.loadState();
                String storageKey = account.region.key;
                JSONObject workspaceMap = state.optJSONObject(storageKey);
                if (workspaceMap == null) {
                    workspaceMap = new JSONObject();
                }

                if (workspaceMap.length() >= 64 && !workspaceMap.has(account.accountId)) {
                    throw new IllegalArgumentException("Too many mobile accounts");
                }

                workspaceMap.put(account.accountId, workspaceToJson(account));
                state.put(storageKey, workspaceMap);
                if (makeActive) {
                    applyPersonalAccount(account.region, account.accountId, state);
                }
                this.writeState(state);
            } else {
                throw new IllegalArgumentException("Account source mismatch");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Selects a mobile account, or clears the selection for null. The id must name an entry whose
     * parsed id matches, and personal_account is left as it is.
     */
    public final synchronized void setActiveAccount(String id) {
        try {
            JSONObject state = this.loadState();
            if (id != null) {
                JSONObject accountJson = state.getJSONObject("accounts").optJSONObject(id);
                if (accountJson == null) {
                    throw new IllegalArgumentException("Mobile account unavailable");
                }
                ProfileEntry account = parseAccount(accountJson);
                if (!account.getId().equals(id)) {
                    throw new IllegalArgumentException("Mobile account mismatch");
                }
                state.put("active_account", id);
            } else {
                state.remove("active_account");
            }
            this.writeState(state);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Replaces an account's config only when the stored config still equals previousConfig.
     * requireCompatible must accept the change first, and that check runs before the document is
     * loaded.
     */
    public final synchronized void updateConfig(String id, PlatformConfig previousConfig, PlatformConfig newConfig) {
        try {
            id.getClass();
            newConfig.getClass();
            previousConfig.requireCompatible(newConfig);
            JSONObject state = this.loadState();
            JSONObject rawAccounts = state.getJSONObject("accounts");
            JSONObject rawAccount = rawAccounts.getJSONObject(id);
            rawAccount.getClass();
            ProfileEntry account = parseAccount(rawAccount);
            if (!account.config.equals(previousConfig)) {
                throw new IllegalArgumentException("Mobile account changed");
            }
            rawAccount.put("config", newConfig.toJson());
            this.writeState(state);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** An optional string field of at most limit characters; a longer one is refused. */
    private static String optBoundedString(JSONObject value, String key, int limit) {
        String text = value.optString(key);
        if (text.length() > limit) {
            throw new IllegalArgumentException("Invalid platform field");
        }
        return text;
    }

    private static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so the original exception, checked
        // or not, passes through unchanged. The RuntimeException return type lets callers write
        // throw sneakyThrow(...) so the compiler treats the path as ended.
        throw (T) thrown;
    }
}
