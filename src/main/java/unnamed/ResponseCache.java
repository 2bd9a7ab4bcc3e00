/*
 * Replies the chat hub keeps by key (library items, artifact sources), each with the version its
 * request was made under: a request takes nextVersion(key) before it is sent, and its reply is
 * kept only while no newer request for the key was made since. A reply that found nothing drops
 * the kept entry; a failed one (no value) leaves it.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseCache {
    public final LinkedHashMap<String, String> entries = new LinkedHashMap<>();
    public final HashMap<String, Long> versions = new HashMap<>();

    public final synchronized long nextVersion(String key) {
        Long current = versions.get(key);
        long next = current == null ? 1L : current + 1L;
        versions.put(key, next);
        return next;
    }

    public final synchronized void store(String key, long version, String value, boolean notFound) {
        Long current = versions.get(key);
        if (current == null || current != version) {
            return;
        }
        if (notFound) {
            entries.remove(key);
        } else if (value != null) {
            entries.put(key, value);
        }
    }
    /**
     * Searches the kept library items of the current user (keys [user, desktop_id, item_id]) for
     * payload's query, case-insensitively in their text, on payload's desktop_id when one is
     * given: {"items":[{desktop_id, item_id, ...item}]} in the hub's envelope.
     */
    public final synchronized String search(JSONObject payload) throws JSONException {
        String query = payload.optString("query").trim().toLowerCase(Locale.ROOT);
        String desktopId = payload.optString("desktop_id");
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            JSONArray key = new JSONArray(entry.getKey());
            JSONObject item = new JSONObject(entry.getValue());
            StringBuilder text = new StringBuilder();
            for (java.util.Iterator<String> names = item.keys(); names.hasNext(); ) {
                text.append(item.opt(names.next())).append('\n');
            }
            if (!key.optString(0).equals(String.valueOf(SecureStorage.getScopeKey()))
                    || !desktopId.isEmpty() && !key.optString(1).equals(desktopId)
                    || !text.toString().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            items.put(item.put("desktop_id", key.optString(1)).put("item_id", key.optString(2)));
        }
        return ChatHub.successJson(new JSONObject().put("items", items));
    }
}
