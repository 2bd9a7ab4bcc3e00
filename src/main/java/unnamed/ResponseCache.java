/*
 * Replies the chat hub keeps by key (library items, artifact sources), each with the version its
 * request was made under: a request takes nextVersion(key) before it is sent, and its reply is
 * kept only while no newer request for the key was made since. A reply that found nothing drops
 * the kept entry; a failed one (no value) leaves it.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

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
}
