/*
 * The chat hub's last replies for the current account: "desktop_binding" (an object) and
 * "devices" (an array), and the requests in flight for them. Replies belong to one account: when
 * the account (accountSource) changes, the store turns to that account's replies. A reply is kept only when it
 * succeeded and neither the account nor the store version changed since its request was sent;
 * choosing another desktop bumps the version (ChatHub.selectDesktop). The kept replies are saved
 * in the app's store under the account, so a new process starts with what the hub last said.
 */
package unnamed;

import java.util.LinkedHashMap;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReplyStore {
    private static final String KEY = "chat_hub_replies_";
    public final Function0 accountSource;
    public JSONObject replies = new JSONObject();
    public final LinkedHashMap pending = new LinkedHashMap<>();
    public String accountId;
    public long version;

    public ReplyStore(Function0 accountSource) {
        this.accountSource = accountSource;
    }

    /** Takes the current account; a change reads that account's saved replies and bumps the version. */
    public final synchronized void load() {
        String current = (String) accountSource.invoke();
        if (accountId == null ? current != null : !accountId.equals(current)) {
            accountId = current;
            MMKV storage = SecureStorage.getMmkv();
            String saved = current == null || storage == null ? null : storage.decodeString(KEY + current);
            try {
                replies = saved == null ? new JSONObject() : new JSONObject(saved);
            } catch (Exception e) {
                replies = new JSONObject();
            }
            version += 1L;
        }
    }

    /** Saves the kept replies under the current account. */
    public final synchronized void save() {
        MMKV storage = SecureStorage.getMmkv();
        if (accountId != null && storage != null) {
            storage.encode(KEY + accountId, replies.toString());
        }
    }

    /** A copy of the kept replies, read for the current account when load is set. */
    public final synchronized JSONObject snapshot(boolean load) {
        if (load) {
            load();
        }
        try {
            return new JSONObject(replies.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public final synchronized ReplyHandler handlerFor(String key) {
        load();
        return new ReplyHandler(key, accountId, version);
    }

    /**
     * Keeps data[key] (or data itself when it has no such key) of a {"code":200,...} reply. A
     * reply to a request made for another account or before a newer reply was kept is STALE.
     */
    public final synchronized ReplyResult storeReply(ReplyHandler handler, String text) {
        load();
        JSONObject reply;
        try {
            reply = new JSONObject(text);
        } catch (Exception e) {
            return ReplyResult.IGNORED;
        }
        if (reply.optInt("code") != 200) {
            return ReplyResult.IGNORED;
        }
        if (handler.version != version
                || (handler.accountId == null ? accountId != null : !handler.accountId.equals(accountId))) {
            return ReplyResult.STALE;
        }
        JSONObject data = reply.optJSONObject("data");
        Object value = data == null ? null : data.has(handler.key) ? data.opt(handler.key) : data;
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            return ReplyResult.IGNORED;
        }
        try {
            replies.put(handler.key, value);
            save();
        } catch (Exception e) {
            return ReplyResult.IGNORED;
        }
        return ReplyResult.STORED;
    }
}
