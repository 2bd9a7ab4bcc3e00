/*
 * Packs several ChatHubClient callbacks into one Function1 in which caseIndex, fixed by the
 * constructor used, picks the branch that invoke runs. The callback, payload and key slots hold
 * different types per branch. Branches 0 and 3 send a JSONObject as a POST or PATCH to the
 * endpoint they receive. Branch 1 records a source-status response in ackLatencyTracker, and
 * branch 2 forwards a response only if it was not cancelled and the account still matches. Branch
 * 4 gathers per-endpoint latencies and, on the last report, selects the fastest endpoint and
 * releases queued callbacks.
 */
package unnamed;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
import okhttp3.MediaType;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class ChatHubLambda implements Function1 {
   public final Object callback;
   public final int caseIndex;
   public final ChatHubClient client;
   public final Object payload;
   public final Object key;

   @Override
   public final Object invoke(Object receiver) {
      // Each branch casts its slots to the types set by its constructor; receiver is an ApiConfig
      // for 0 and 3, a response String for 1 and 2, and a nullable Long latency for 4.
      switch (this.caseIndex) {
         case 0: {
            JSONObject body = (JSONObject)this.payload;
            ChatHubClient hubClient = this.client;
            String path = (String)this.key;
            Function1 onResult = (Function1)this.callback;
            ApiConfig endpoint = (ApiConfig)receiver;
            okhttp3.RequestBody.Companion factory = okhttp3.RequestBody.Companion;
            String json = body.toString();
            MediaType mediaType = hubClient.jsonMediaType;
            // The body is the JSONObject's string form typed with the client's jsonMediaType, and
            // buildRequest is called with true for both request branches.
            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(json, mediaType);
            okhttp3.Request.Builder builder = hubClient.buildRequest(path, endpoint, true);
            builder.method("POST", requestBody);
            ChatHubClient.executeRequest(endpoint, hubClient, onResult, builder.build());
            return Unit.INSTANCE;
         }
         case 1: {
            ChatHubClient hubClient = this.client;
            String sourceId = (String)this.key;
            Long requestTime = (Long)this.payload;
            Function1 onResponse = (Function1)this.callback;
            String response = (String)receiver;
            Object parsed;
            // A body that is not a JSON object becomes a ResultFailure, which turns json into null
            // below, so every later check treats it as having no data.
            try {
               parsed = new JSONObject(response);
            } catch (Throwable e) {
               parsed = new ResultFailure(e);
            }

            JSONObject json = (JSONObject)(parsed instanceof ResultFailure ? null : parsed);
            JSONObject data;
            if (json != null) {
               data = json.optJSONObject("data");
            } else {
               data = null;
            }

            JSONObject source;
            // source is kept only for code 200 with data.status equal to completed; optInt yields
            // 0 when code is missing, so such a response leaves source null.
            if (json != null && json.optInt("code") == 200
                  && DirectoryChecker.areEqual(data != null ? data.optString("status") : null, "completed")) {
               source = data.optJSONObject("source");
            } else {
               source = null;
            }

            // failed is true for code 404 or for one of the three listed error_code values. An
            // unparseable body leaves error_code null, which is not in the list, so failed stays
            // false; {"code":404} gives source null and failed true.
            boolean failed = json != null && json.optInt("code") == 404 || ListUtils.listOf(new String[]{"source_not_found",
                  "permission_denied", "source_empty"})
                  .contains(data != null ? data.optString("error_code") : null);
            // The tracker is updated only when the lambda was built with both a source id and a
            // request time.
            if (sourceId != null && requestTime != null) {
               NoteRepository2 tracker = hubClient.ackLatencyTracker;
               long time = requestTime;
               String sourceJson = null;
               if (source != null) {
                  sourceJson = source.toString();
               }

               tracker.updateSource(sourceId, time, sourceJson, failed);
            }

            // onResponse always receives the unmodified response text, even when parsing failed.
            onResponse.invoke(response);
            return Unit.INSTANCE;
         }
         case 2: {
            AtomicBoolean cancelled = (AtomicBoolean)this.payload;
            Function1 onResult = (Function1)this.callback;
            String accountId = (String)this.key;
            String response = (String)receiver;
            // A cancelled request drops the response: onResult is never called.
            if (!cancelled.get()) {
               MMKV storage = SecureStorage.mmkv;
               // Without initialized SecureStorage, the state error is reported and null is
               // returned instead of Unit, and onResult is not called.
               if (storage == null) {
                  Logger3.reportStateError("SecureStorage not initialized. Call init() first.");
                  return null;
               }

               // If the stored auid no longer equals this lambda's account id, the real response
               // is replaced by a 401 "Account changed" error response.
               if (!DirectoryChecker.areEqual(storage.decodeString("auid"), accountId)) {
                  response = ChatHubClient.errorResponse("Account changed", 401);
               }

               onResult.invoke(response);
            }

            return Unit.INSTANCE;
         }
         case 3: {
            JSONObject body = (JSONObject)this.payload;
            ChatHubClient hubClient = this.client;
            String path = (String)this.key;
            ResultCallback onResult = (ResultCallback)this.callback;
            ApiConfig endpoint = (ApiConfig)receiver;
            okhttp3.RequestBody.Companion factory = okhttp3.RequestBody.Companion;
            String json = body.toString();
            MediaType mediaType = hubClient.jsonMediaType;
            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(json, mediaType);
            okhttp3.Request.Builder builder = hubClient.buildRequest(path, endpoint, true);
            builder.method("PATCH", requestBody);
            ChatHubClient.executeRequest(endpoint, hubClient, onResult, builder.build());
            return Unit.INSTANCE;
         }
         default: {
            ConcurrentHashMap latencies = (ConcurrentHashMap)this.payload;
            ApiConfig endpoint = (ApiConfig)this.key;
            AtomicInteger remaining = (AtomicInteger)this.callback;
            ChatHubClient hubClient = this.client;
            Long latency = (Long)receiver;
            // Each probe stores its endpoint's latency under the endpoint name, or -1 when the
            // latency is null; endpoints sharing a name overwrite each other.
            latencies.put(endpoint.name, latency != null ? latency.longValue() : -1L);
            // Only the probe that brings the shared counter to zero runs selection, so selection
            // happens once, after every probe has reported.
            if (remaining.decrementAndGet() == 0) {
               Iterable endpoints = hubClient.endpoints;
               ArrayList measured = new ArrayList();
               // Walks endpoints in the client's order and keeps those with a recorded latency of
               // 0 or more, so failed or unreported probes drop out.
               for (ApiConfig candidate : (Iterable<ApiConfig>)endpoints) {
                  Long candidateLatency = (Long)latencies.get(candidate.name);
                  Pair entry;
                  if (candidateLatency != null && candidateLatency >= 0L) {
                     entry = new Pair(candidate, candidateLatency);
                  } else {
                     entry = null;
                  }

                  if (entry != null) {
                     measured.add(entry);
                  }
               }

               // Pick the endpoint with the lowest measured latency.
               Object fastest = null;
               Iterator iterator = measured.iterator();
               if (iterator.hasNext()) {
                  fastest = iterator.next();
                  if (iterator.hasNext()) {
                     long fastestLatency = ((Number)((Pair)fastest).getSecond()).longValue();

                     do {
                        Object next = iterator.next();
                        long nextLatency = ((Number)((Pair)next).getSecond()).longValue();
                        // The strict comparison keeps the earlier endpoint on ties; with a=120,
                        // b=-1, c=80, only a and c are measured, and c wins with 80.
                        if (fastestLatency > nextLatency) {
                           fastest = next;
                           fastestLatency = nextLatency;
                        }
                     } while(iterator.hasNext());
                  }
               }

               Pair best = (Pair)fastest;
               ApiConfig selected;
               if (best != null) {
                  selected = (ApiConfig)best.getFirst();
                  LogTree logger = AppLogger.logger;
                  logger.info("Chat hub endpoint selected endpoint=" + selected.name + " baseUrl=" + selected.baseUrl + " latencyMs=" + best.getSecond());
               } else {
                  // With no usable measurement, the client's defaultEndpoint is chosen and a
                  // warning is logged.
                  selected = hubClient.defaultEndpoint;
                  AppLogger.logger.warn("Chat hub endpoint selection failed, fallback endpoint=".concat(selected.name));
               }

               Iterable waiting;
               // Under hubClient.lock, the choice is published, the pending flag is cleared, and
               // the queued callbacks are copied and emptied together. The copies run after the
               // lock is released, so no callback executes while it is held.
               synchronized(hubClient.lock) {
                  hubClient.selectedEndpoint = selected;
                  hubClient.endpointSelectionPending = false;
                  waiting = CollectionUtils.toList(hubClient.pendingEndpointCallbacks);
                  hubClient.pendingEndpointCallbacks.clear();
               }

               for (Function1 pending : (Iterable<Function1>)waiting) {
                  pending.invoke(selected);
               }
            }

            return Unit.INSTANCE;
         }
      }
   }

   /**
    * Builds branch 1: key is the source id and payload the request time, and either may be null.
    */
   public ChatHubLambda(ChatHubClient client, String key, Long payload, Function1 callback) {
      this.caseIndex = 1;
      this.client = client;
      this.key = key;
      this.payload = payload;
      this.callback = callback;
   }

   /**
    * Builds a JSONObject-payload branch: caseIndex 0 sends POST and calls back through Function1,
    * while 3 sends PATCH and casts the callback to ResultCallback.
    */
   public ChatHubLambda(JSONObject payload, ChatHubClient client, String key, Function1 callback, int caseIndex) {
      this.caseIndex = caseIndex;
      this.payload = payload;
      this.client = client;
      this.key = key;
      this.callback = callback;
   }

   /**
    * Builds branch 4: payload is the shared latency map, key the probed endpoint, and callback the
    * count of probes still outstanding.
    */
   public ChatHubLambda(ConcurrentHashMap payload, ApiConfig key, AtomicInteger callback, ChatHubClient client) {
      this.caseIndex = 4;
      this.payload = payload;
      this.key = key;
      this.callback = callback;
      this.client = client;
   }

   /**
    * Builds branch 2: payload is the cancellation flag, and key is the account id compared against
    * the stored auid.
    */
   public ChatHubLambda(AtomicBoolean payload, Function1 callback, String key, ChatHubClient client) {
      this.caseIndex = 2;
      this.payload = payload;
      this.callback = callback;
      this.key = key;
      this.client = client;
   }
}
