/*
 * What ReplyStore.storeReply did with a hub reply: STORED kept it, STALE refused it because the
 * account changed or a newer reply was kept since its request, IGNORED left the store as it was
 * (a failed or unreadable reply).
 */
package unnamed;

public enum ReplyResult {
    STORED,
    STALE,
    IGNORED
}
