/*
 * Keeps a bounded, time-limited buffer of raw streaming-response event strings, grouped by request
 * id, fed by JSON messages passed to handleEvent. Each message is parsed first. A history reset
 * for a session drops every request that belongs to that session. Delta and end events are
 * appended to their request's SessionEventStream with a sequence number shared across all
 * requests. Before each append, requests idle past the expiry are pruned and, for a new request,
 * the least recently updated ones are evicted to respect the request cap. All mutation shown here
 * runs inside the synchronized handleEvent.
 */
package unnamed;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RealtimeEventCache {
    /**
     * Supplies the current time in milliseconds as a Number; it is read for the expiry check and
     * for each stream's updatedAt.
     */
    public final Function0<Long> clock;
    /**
     * Idle time after which a request is dropped: 300000 ms, five minutes, compared with a strict
     * greater-than.
     */
    public final long expiryMs;
    public final int maxRequests;
    public final int maxEventsPerRequest;
    /**
     * Maps request id to its SessionEventStream; insertion order decides which of two equally old
     * requests is evicted first.
     */
    public final LinkedHashMap<String, SessionEventStream> requests;
    /**
     * Each stored event takes the current value and the counter then increases by one, so the
     * first event ever stored gets 0.
     */
    public long sequence;

    public RealtimeEventCache() {
        CurrentTimeSource source = CurrentTimeSource.INSTANCE;
        this.clock = source;
        this.expiryMs = 300000L;
        this.maxRequests = 8;
        this.maxEventsPerRequest = 1200;
        this.requests = new LinkedHashMap();
    }

    /**
     * Malformed JSON is swallowed: the parse failure is wrapped and the event is ignored. Missing
     * keys read as empty strings through optString, so the blank checks below also reject absent
     * ids.
     */
    public final synchronized void handleEvent(String eventData) {
        eventData.getClass();
        Object parsed;
        try {
            parsed = new JSONObject(eventData);
        } catch (Throwable error) {
            parsed = new Failure(error);
        }

        JSONObject event = (JSONObject)(parsed instanceof Failure ? null : parsed);
        if (event != null) {
            String type = event.optString("type");
            String sessionId = event.optString("session_id");
            // A reset with a blank session id does not return here; it falls through to the type
            // check below, which a session.changed event cannot match, so nothing changes.
            if (ObjectUtils.areEqual(type, "session.changed") && event.optBoolean("history_reset")) {
                sessionId.getClass();
                if (!StringUtils.isBlank(sessionId)) {
                    Iterable entries = (Iterable)this.requests.entrySet();
                    entries.getClass();
                    Iterator iterator = entries.iterator();

                    while(iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        entry.getClass();
                        if (((SessionEventStream)entry.getValue()).sessionId.equals(sessionId)) {
                            iterator.remove();
                        }
                    }

                    return;
                }
            }

            // Only delta and end events are stored; any other type, or one missing its request id
            // or session id, leaves the cache unchanged.
            if (ObjectUtils.areEqual(type, "response.stream.delta") || ObjectUtils.areEqual(type, "response.stream.end")) {
                String requestId = event.optString("request_id");
                requestId.getClass();
                if (!StringUtils.isBlank(requestId)) {
                    sessionId.getClass();
                    if (!StringUtils.isBlank(sessionId)) {
                        long now = ((Number)this.clock.invoke()).longValue();
                        Iterable entries = (Iterable)this.requests.entrySet();
                        entries.getClass();
                        Iterator iterator = entries.iterator();

                        while(iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry)iterator.next();
                            entry.getClass();
                            // Expired entries are pruned on every stored event, not by a timer.
                            // With now at 400000, an entry updated at 99999 has been idle 300001
                            // ms and is removed; one updated at 100000 stays.
                            if (now - ((SessionEventStream)entry.getValue()).updatedAt > this.expiryMs) {
                                iterator.remove();
                            }
                        }

                        LinkedHashMap requestMap = this.requests;
                        Object existing = requestMap.get(requestId);
                        if (existing == null) {
                            // Evict the least recently updated request while the cache is full.
                            while(this.requests.size() >= this.maxRequests) {
                                // Linear scan for the smallest updatedAt; because the comparison
                                // is strict, the earliest-inserted entry wins ties. With 8
                                // requests already stored, one is removed before the ninth is
                                // added.
                                Iterator entryIterator = this.requests.entrySet().iterator();
                                Object oldest;
                                if (!entryIterator.hasNext()) {
                                    oldest = null;
                                } else {
                                    oldest = entryIterator.next();
                                    if (entryIterator.hasNext()) {
                                        long oldestTime = ((SessionEventStream)((Map.Entry)oldest).getValue()).updatedAt;
                                        do {
                                            Object candidate = entryIterator.next();
                                            long candidateTime = ((SessionEventStream)((Map.Entry)candidate).getValue()).updatedAt;
                                            if (oldestTime > candidateTime) {
                                                oldest = candidate;
                                                oldestTime = candidateTime;
                                            }
                                        } while(entryIterator.hasNext());
                                    }
                                }

                                Map.Entry oldestEntry = (Map.Entry)oldest;
                                if (oldestEntry == null) {
                                    break;
                                }

                                String key = (String)oldestEntry.getKey();
                                if (key == null) {
                                    break;
                                }

                                this.requests.remove(key);
                            }

                            // The stream keeps the session id of its first event; later events for
                            // the same request id never change it.
                            existing = new SessionEventStream(sessionId, ((Number)this.clock.invoke()).longValue(), new ArrayList());
                            requestMap.put(requestId, existing);
                        }

                        SessionEventStream stream = (SessionEventStream)existing;
                        // Every stored event refreshes updatedAt, which both the expiry prune and
                        // the eviction scan read.
                        stream.updatedAt = ((Number)this.clock.invoke()).longValue();
                        // The raw JSON text is stored, not the parsed object.
                        stream.events.add(new SequencedEvent(this.sequence++, eventData));

                        // Drops from the front, so the newest 1200 events are kept; when the
                        // 1201st arrives, the event at index 0 is removed.
                        while(stream.events.size() > this.maxEventsPerRequest) {
                            stream.events.remove(0);
                        }

                    }
                }
            }
        }
    }
}
