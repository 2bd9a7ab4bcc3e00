/*
 * Deferred action run through invoke, whose behaviour depends on kind. Kind 0 handles a realtime
 * hub event, 1 handles an account-bound response, 2 reports a remote web view startup failure, 3
 * submits feedback, 6 releases a shared reference (kinds 4 and 5, the account dialogs' switch
 * and unbind confirmation, now stand in RecoveryDialogs); the body of any other kind
 * (WorkManager's move to the foreground, a library copy) was cut. The four untyped slots mean
 * different things per kind and are cast inside each branch. Any Throwable, checked or not, is
 * rethrown unchanged through sneakyThrow.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ai.brironex.MainActivity;
import ai.brironex.databinding.DialogFeedbackBinding;

import android.content.Context;
import android.text.Editable;



import org.json.JSONException;
import org.json.JSONObject;

public final class PendingActionTask implements Function0
{
    /**
     * Any value not in 0–6 runs the default foreground branch.
     */
    public final int kind;
    /**
     * Every branch casts these slots, so values of the wrong type for the kind fail with
     * ClassCastException only when invoke runs.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    /**
     * Fixes kind 1. The hub goes to secondary, the response to tertiary and the callback to
     * quaternary, which is the order handleAccountChange casts them in.
     */
    public PendingActionTask(XrHelperBinding binding, Function1 callback, ChatHub hub, String response)
    {
        kind = 1;
        primary = binding;
        quaternary = callback;
        secondary = hub;
        tertiary = response;
    }

    private Object handleAccountChange()
        throws JSONException
    {
        XrHelperBinding binding = (XrHelperBinding)primary;
        Function1 callback = (Function1)quaternary;
        ChatHub hub = (ChatHub)secondary;
        String response = (String)tertiary;
        String workspaceId = binding.workspaceId;
        SecureStorage storage = SecureStorage.instance;
        String current = SecureStorage.getWorkspaceId();
        // A null stored workspace id is compared as an empty string. On a mismatch the callback
        // receives only the 401 error JSON, and no cache or store is touched.
        if(!ObjectUtils.areEqual(workspaceId, current == null ? "" : current))
        {
            callback.invoke(ChatHub.errorJson("Account changed", 401));
        } else
        {
            Object statusOk;
            // Holds either the Boolean result or a ResultFailure when the response is not valid
            // JSON.
            try
            {
                statusOk = ObjectUtils.areEqual(new JSONObject(response).optString("status"), "success");
            }
            catch(Throwable e)
            {
                statusOk = new ResultFailure(e);
            }
            // A response that cannot be parsed counts as unsuccessful
            if((Boolean)(statusOk instanceof ResultFailure ? Boolean.FALSE : statusOk))
            {
                // A "success" status clears the selection cache's recorded requests under the
                // cache's own lock.
                RealtimeEventCache cache = hub.selectionCache;
                synchronized(cache)
                {
                    cache.requests.clear();
                }
            }
            ReplyStore store = hub.localStore;
            boolean stored;
            synchronized(store)
            {
                // Only a STORED result leads to the version bump and sync below; other results
                // skip straight to the callback.
                stored = store.storeReply(binding, response) == ReplyResult.STORED;
            }
            if(stored)
            {
                ReplyStore updated = hub.localStore;
                synchronized(updated)
                {
                    // Version rises by one per stored reply, for example from 4 to 5. The
                    // request-id and pending-key sets are emptied in the same locked section. The
                    // sync and publish calls then run outside the lock.
                    updated.version += 1L;
                    updated.lastRequestIds.clear();
                    updated.pendingKeys.clear();
                }
                hub.syncDesktopBinding();
                hub.publishStatus();
            }
            // The callback always receives the raw response here, whether or not it was stored.
            callback.invoke(response);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke()
    {
        // Catches everything so that sneakyThrow can rethrow it without a throws clause on invoke.
        try
        {
            switch(kind)
            {
            case 0:
            {
                EventSubscription subscription = (EventSubscription)primary;
                ChatHub hub = (ChatHub)secondary;
                String event = (String)tertiary;
                String payload = (String)quaternary;
                // Kind 0 drops the event silently unless the subscription scope is active and the
                // hub's session is still the registry's current session.
                if(subscription.scope.isActive())
                {
                    HubSession session = hub.session;
                    RealtimeEventCache cache = hub.selectionCache;
                    SessionRegistry registry = SessionRegistry.instance;
                    if(ObjectUtils.areEqual(session, SessionRegistry.currentSession()))
                    {
                        // A desktop-change event only clears the cache and is not dispatched. Chat
                        // hub events are recorded before being dispatched like every other event.
                        if(ObjectUtils.areEqual(event, "onEnterpriseDesktopChanged"))
                        {
                            synchronized(cache)
                            {
                                cache.requests.clear();
                            }
                        } else
                        {
                            if(ObjectUtils.areEqual(event, "onChatHubEvent"))
                                cache.record(payload);
                            hub.dispatchEvent(event, payload);
                        }
                    }
                }
                return Unit.INSTANCE;
            }

            case 1:
                return handleAccountChange();

            case 2:
            {
                RemoteWebViewManager manager = (RemoteWebViewManager)primary;
                String key = (String)tertiary;
                RemoteWebViewSession session = (RemoteWebViewSession)secondary;
                String deviceId = (String)quaternary;
                // Kind 2 acts only while this session is still the one registered under key, so a
                // late failure from a replaced session is ignored.
                if(manager.sessions.get(key) == session)
                {
                    session.updateStatus("startup_failed", "");
                    // The status always changes to startup_failed. The error event, carrying type,
                    // key and deviceId, is sent only if the session is ready and not closed.
                    if(session.isReady() && !session.closed)
                        manager.bridge.sendEvent("onRemoteWebViewEvent", FormatHelper.jsonOf("type", "error", "key", key).put("deviceId", deviceId).toString());
                }
                return Unit.INSTANCE;
            }

            case 3:
            {
                DialogFeedbackBinding binding = (DialogFeedbackBinding)primary;
                RetainAwaitTracker feedbackDialog = (RetainAwaitTracker)secondary;
                Context context = (MainActivity)tertiary;
                FeedbackSender sender = (FeedbackSender)quaternary;
                String description = null;
                // Kind 3 treats null text as an empty description. Whitespace-only input trims to
                // empty and shows the error string instead of sending.
                Editable text = binding.etDescription.getText();
                if(text != null)
                {
                    String raw = text.toString();
                    if(raw != null)
                        description = StringUtils2.trim(raw).toString();
                }
                if(description == null)
                    description = "";
                if(description.length() == 0)
                {
                    String message = context.getString(2131755234);
                    feedbackDialog.showError(message);
                } else
                {
                    feedbackDialog.setLoading(true);
                    // Loading is switched on before sending. The trimmed text passes through take
                    // with 10000.
                    sender.invoke(StringUtils2.take(10000, description), feedbackDialog);
                }
                return Unit.INSTANCE;
            }

            case 6:
            {
                OnceFlag flag = (OnceFlag)primary;
                SharedEntry entry = (SharedEntry)secondary;
                SharedRegistry registry = (SharedRegistry)tertiary;
                EntryKey key = (EntryKey)quaternary;
                // Kind 6 uses the flag to make each holder's release happen once; a second invoke
                // does nothing. Example: refCount 2 becomes 1 with no close, and the next holder's
                // release takes it to 0, which removes the entry and closes the resource.
                if(!flag.released)
                {
                    flag.released = true;
                    if(--entry.refCount == 0)
                    {
                        // The two-argument remove drops the key only if it still maps to this
                        // entry, so a newer entry under the same key stays.
                        registry.entries.remove(key, entry);
                        entry.resource.close();
                    }
                }
                return Unit.INSTANCE;
            }

            default:
                // Kinds 7 and up moved WorkManager work to the foreground: a merged library copy
                // (androidx.work's foreground updater) that no app code creates, so its body was cut.
                return null;
            }
        }
        catch(Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fixes kind 2. The key goes to tertiary and the session to secondary, matching the casts in
     * invoke.
     */
    public PendingActionTask(RemoteWebViewManager manager, String key, RemoteWebViewSession session, String deviceId)
    {
        kind = 2;
        primary = manager;
        tertiary = key;
        secondary = session;
        quaternary = deviceId;
    }

    /**
     * The caller must supply slot types that match the casts of the chosen kind.
     */
    public PendingActionTask(Object primary, Object secondary, Object tertiary, Object quaternary, int kind)
    {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw.
        throw (T)thrown;
    }
}
