/*
 * Taken by ReplyStore.handlerFor when a request for one key of the store is sent: the key, and the
 * account and store version the request was made under, so its reply can be told stale.
 */
package unnamed;

public final class ReplyHandler {
    public final String key;
    public final String accountId;
    public final long version;

    public ReplyHandler(String key, String accountId, long version) {
        this.key = key;
        this.accountId = accountId;
        this.version = version;
    }
}
