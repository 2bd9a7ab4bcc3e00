/*
 * Packs several unrelated suspendable callbacks into one class: a constructor captures up to four
 * objects and a case index, and invoke casts those objects and its argument according to that
 * index. Case 0 opens the voice memo panel when a matching session reports ready. Cases 1 and 3
 * send a JSON body through ChatHub as a POST or a PATCH. Case 2 parses a JSON reply and caches its
 * source, case 4 records a reply and notifies waiting listeners, and any other index renders a PDF
 * page or region to a bitmap. Callers must supply objects of the types the chosen case casts to.
 */
package unnamed;
import kotlin.Unit;
import okhttp3.MediaType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import ai.brironex.databinding.FragmentBottomBarBinding;
import ai.brironex.ui.main.BottomBarFragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Size;

import org.json.JSONObject;

public final class ActionInvoker implements Function1 {
    /**
     * Picks the branch invoke runs: always 2 from the four-argument constructor, otherwise
     * whatever the five-argument constructor receives, with any value outside 0 to 4 falling to
     * the PDF branch.
     */
    public final int caseIndex;
    /**
     * These four fields have no fixed meaning; each case casts them to different types, so what
     * they hold depends on caseIndex.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ActionInvoker(ChatHub chatHub, String sessionKey, Long id, ResponseHandler callback) {
        this.caseIndex = 2;
        this.first = chatHub;
        this.second = sessionKey;
        this.third = id;
        this.fourth = callback;
    }

    @Override
    public final Object invoke(Object p1) {
        try {
            int caseIndex = this.caseIndex;
            // Only case 2 ever sets this flag.
            boolean notFound = false;
            switch (caseIndex) {

                case 0: {
                    StateHolder sessionHolder = (StateHolder) first;
                    StateHolder stateHolder = (StateHolder) third;
                    String sessionId = (String) second;
                    BottomBarFragment fragment = (BottomBarFragment) fourth;
                    JSONObject object = (JSONObject) p1;
                    kotlin.Unit unit = Unit.INSTANCE;

                    // Dereferencing the argument makes a null message fail here with a
                    // NullPointerException before any state is read.
                    object.getClass();
                    VoiceMemoSession value = (VoiceMemoSession) sessionHolder.getValue();
                    if (value != null) {
                        RecordingState state = (RecordingState) stateHolder.getValue();
                        // All three must hold: the held session's id equals sessionId, the
                        // recording state is not IDLE, and the message's action is ready.
                        if (ObjectUtils.areEqual(value.id, sessionId) && state != RecordingState.IDLE && ObjectUtils.areEqual(object.optString("action"), "ready")) {

                            // Marks the panel open, makes it visible (0 is View.VISIBLE), changes
                            // the memo text alpha and sends the current state and session as a
                            // snapshot.
                            fragment.memoPanelOpen = true;
                            FragmentBottomBarBinding binding = fragment.binding;
                            binding.getClass();
                            binding.voiceMemoPanel.setVisibility(0);
                            fragment.setMemoTextsAlpha(false);
                            fragment.sendSnapshot(state, value);
                        }
                    }
                    // Unit is returned whether or not the panel opened, so the caller cannot tell
                    // that a message was ignored.
                    return unit;
                }

                case 1: {
                    JSONObject body = (JSONObject) first;
                    ChatHub chatHub = (ChatHub) third;
                    String sessionKey = (String) second;
                    Function1 callback = (Function1) fourth;
                    ChatHubEndpoint endpoint = (ChatHubEndpoint) p1;

                    // The endpoint argument picks the target, and the body is serialized with the
                    // hub's media type before buildRequest adds sessionKey.
                    endpoint.getClass();
                    MediaBodies bodies = Clock.Companion;
                    String text = body.toString();
                    text.getClass();
                    MediaType mediaType = chatHub.mediaType;
                    bodies.getClass();
                    okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(text, mediaType);
                    okhttp3.Request.Builder builder = ChatHub.newRequest(sessionKey, endpoint, true);
                    builder.method("POST", requestBody);
                    ChatHub.sendRequest(chatHub, builder.build(), endpoint, callback);
                    return Unit.INSTANCE;
                }

                case 2: {
                    ChatHub chatHub = (ChatHub) first;
                    String sessionKey = (String) second;
                    Long id = (Long) third;
                    ResponseHandler callback = (ResponseHandler) fourth;
                    String text = (String) p1;

                    text.getClass();
                    Object parsed;
                    // A parse failure is captured as an sl2 value instead of propagating, so
                    // malformed text still reaches the cache step and the callback.
                    try {
                        parsed = new JSONObject(text);
                    } catch (Throwable error) {
                        parsed = new kotlin.Result.Failure(error);
                    }
                    boolean isFailure = parsed instanceof kotlin.Result.Failure;
                    String nullJson = null;
                    JSONObject root = (JSONObject) (isFailure ? null : parsed);
                    JSONObject data;
                    if (root != null) {
                        data = root.optJSONObject("data");
                    } else {
                        data = null;
                    }
                    JSONObject source;
                    // A source is kept only for code 200 with data.status completed, e.g.
                    // {"code":200,"data":{"status":"completed","source":{…}}} keeps that source
                    // object, while any other status gives null.
                    if (root != null && root.optInt("code") == 200
                            && ObjectUtils.areEqual(data != null ? data.optString("status") : null, "completed")) {
                        source = data.optJSONObject("source");
                    } else {
                        source = null;
                    }
                    // Not-found comes from code 404 or from one of three error codes in data;
                    // unparseable text leaves root and data null, so it caches a null source with
                    // notFound false.
                    if (root != null && root.optInt("code") == 404
                            || CollectionUtils.contains(ArrayUtils.asList(new String[]{"source_not_found", "permission_denied", "source_empty"}),
                                    data != null ? data.optString("error_code") : null)) {
                        notFound = true;
                    }
                    if (sessionKey != null && id != null) {
                        // Nothing is cached unless both keys are present, but the callback runs
                        // either way.
                        chatHub.bindingCache.store(sessionKey, id, source != null ? source.toString() : nullJson, notFound);
                    }
                    // The callback always receives the raw text, not the parsed object.
                    callback.invoke(text);
                    return Unit.INSTANCE;
                }

                case 3: {
                    JSONObject body = (JSONObject) first;
                    ChatHub chatHub = (ChatHub) third;
                    String sessionKey = (String) second;
                    ResultCallback2 callback = (ResultCallback2) fourth;
                    ChatHubEndpoint endpoint = (ChatHubEndpoint) p1;

                    endpoint.getClass();
                    MediaBodies bodies = Clock.Companion;
                    String text = body.toString();
                    text.getClass();
                    MediaType mediaType = chatHub.mediaType;
                    bodies.getClass();
                    okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(text, mediaType);
                    okhttp3.Request.Builder builder = ChatHub.newRequest(sessionKey, endpoint, true);
                    // Identical to case 1 except for the PATCH method and the callback type.
                    builder.method("PATCH", requestBody);
                    ChatHub.sendRequest(chatHub, builder.build(), endpoint, callback);
                    return Unit.INSTANCE;
                }

                case 4: {
                    ReplyStore store = (ReplyStore) first;
                    LayoutNode node = (LayoutNode) third;
                    String key = (String) second;
                    NodeWithChildren parent = (NodeWithChildren) fourth;
                    String text = (String) p1;

                    text.getClass();
                    ReplyResult result;
                    Iterable listeners;
                    // Storing the reply, clearing the pending key and reading the listeners all
                    // happen under one lock on store, and the listeners are called only after it
                    // is released.
                    synchronized (store) {
                        result = store.storeReply(node, text);
                        // The key is removed only while it still maps to this parent, so a newer
                        // pending entry under the same key stays.
                        if (store.pendingKeys.get(key) == parent) {
                            store.pendingKeys.remove(key);
                        }
                        listeners = CollectionUtils.toList(parent.children);
                    }
                    // A STALE result replaces the text with a 409 failed JSON carrying a fixed
                    // message, so listeners never see the rejected reply.
                    if (result == ReplyResult.STALE) {
                        DisconnectedStatus disconnected = DisconnectedStatus.ErrorMessages;
                        JSONObject json = FormatHelper.jsonObjectOf("code", 409, "status", "failed").put("data", RemoteDesktopUtils.toJsonValue(disconnected));
                        json.put("message", "Account or desktop changed");
                        text = json.toString();
                        text.getClass();
                    }
                    for (Function2 listener : (Iterable<Function2>) listeners) {
                        // The flag is true only for STORED; every other result passes false.
                        listener.invoke(text, result == ReplyResult.STORED);
                    }
                    return Unit.INSTANCE;
                }

                default: {
                    Rect rect = (Rect) first;
                    RemoteCallback callback = (RemoteCallback) third;
                    Size size = (Size) second;
                    RemoteStub stub = (RemoteStub) fourth;
                    PdfServiceInterface service = (PdfServiceInterface) p1;

                    service.getClass();
                    Bitmap bitmap;
                    // A null rect renders the whole page at size; otherwise only rect's width and
                    // height are rendered, offset by its left and top within a page of size.
                    if (rect == null) {
                        bitmap = service.renderPage(callback.pageIndex, size.getWidth(), size.getHeight(), stub.documentHandle);
                        // A null render is replaced by a blank bitmap of the requested dimensions
                        // erased to colour -1, so this branch never returns null.
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                            bitmap.getClass();
                            bitmap.eraseColor(-1);
                        }
                    } else {
                        int left = rect.left;
                        int top = rect.top;
                        bitmap = service.renderRegion(callback.pageIndex, rect.width(), rect.height(), size.getWidth(), size.getHeight(), left, top, stub.documentHandle);
                        if (bitmap == null) {
                            // The fallback matches the region, not the page, e.g. a 100 by 50 rect
                            // yields a 100 by 50 bitmap whatever size holds.
                            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                            bitmap.getClass();
                            bitmap.eraseColor(-1);
                        }
                    }
                    return bitmap;
                }
            }
        } catch (Throwable error) {
            // Every failure, including a ClassCastException from a mismatched caseIndex, leaves
            // invoke unwrapped.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * The parameter order puts third before second, so call sites must follow this order and not
     * the field order.
     */
    public ActionInvoker(Object first, Object third, Object second, Object fourth, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
    }

    // Rethrows any throwable without wrapping it, bypassing checked-exception rules.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
