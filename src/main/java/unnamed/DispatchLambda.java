/*
 * Packs many small one-argument callbacks into one ar0 implementation. The constructor records a
 * caseIndex plus two captured objects. invoke switches on that index, casts target and payload to
 * the types that branch expects, and treats the call argument as the branch input. The branches
 * cover recording control, hub connection gating and status, entity insert adapters and a batch
 * note insert, header filter labels, PDF page rendering, and removal of finished jobs or channels
 * from shared collections. Each caseIndex must be paired with objects of the matching types, or
 * the casts throw ClassCastException.
 */
package unnamed;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import ai.brironex.MainActivity;
import ai.brironex.BrironexApp;
import ai.brironex.data.db.entity.CollectionEntity;
import ai.brironex.data.db.entity.FavoriteEntity;
import ai.brironex.data.db.entity.InnerLinkEntity;
import ai.brironex.data.db.entity.LegacyImportReceipt;
import ai.brironex.data.db.entity.NoteEntity;
import ai.brironex.data.db.entity.SubLinkEntity;
import ai.brironex.databinding.FragmentMainHeaderBinding;
import ai.brironex.ui.main.MainHeaderFragment;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.pdf.RenderParams;
import androidx.pdf.adapter.PdfPage;
import androidx.pdf.view.PdfView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Function object whose behaviour is selected by {@code caseIndex}. */
public final class DispatchLambda implements Function1 {
    /**
     * Selects the branch of invoke. Values 0 to 24 pick a case, and any other value, such as the
     * 25 set by the three-argument constructor, runs the default transcript branch.
     */
    public final int caseIndex;
    /**
     * First captured object. Its type depends on caseIndex, for example RecordingController for
     * case 0 or a store for the insert cases.
     */
    public final Object target;
    /**
     * Second captured object, cast per branch just like target. Some branches, such as 19, only
     * pass it on.
     */
    public final Object payload;

    /**
     * Fixes caseIndex to 25, so invoke takes the default branch and appends transcript text to
     * target under the manifest's session id. The first argument is not stored.
     */
    public DispatchLambda(RecordingSessionStore store, RecordingSessionStore target, RecordingSession manifest) {
        this.caseIndex = 25;
        this.target = target;
        this.payload = manifest;
    }

    @Override
    public final Object invoke(Object argument) {
        // Wrapping the whole switch lets checked exceptions, such as a JSONException from case 12,
        // leave through sneakyThrow without being wrapped.
        try {
            switch (caseIndex) {
                case 0: {
                    RecordingController controller = (RecordingController) target;
                    RecordingServiceSupplier supplier = (RecordingServiceSupplier) payload;
                    AudioEncoderState state = (AudioEncoderState) argument;
                    // Dereferences the argument, so a null state fails with NullPointerException
                    // before the comparison.
                    state.getClass();
                    // This is a reference comparison: the supplier runs only when the state passed
                    // in is the very object held in controller.playbackCapture.
                    if (controller.getPlaybackCapture() == state) {
                        supplier.invoke();
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    StateGate gate = (StateGate) target;
                    ChatHubEndpoint endpoint = (ChatHubEndpoint) payload;
                    boolean enabled = (Boolean) argument;
                    Object lock = gate.lock;
                    // The pending check, the duplicate check and the count decrement happen under
                    // gate.lock as one step. notifyEndpoint runs after the lock is released.
                    synchronized (lock) {
                        if (gate.pending != null) return Unit.INSTANCE;
                        // Set.add returns false for an id already seen, so each endpoint is
                        // counted at most once and repeat reports are ignored.
                        if (!gate.active.add(endpoint.id)) return Unit.INSTANCE;
                        gate.waiting.remove(endpoint.id);
                        int count = --gate.count;
                        // An enabled report notifies its own endpoint at once. A disabled one
                        // notifies only when it is the last outstanding report, and then
                        // gate.fallback is notified instead. Example: with count 2, two endpoints
                        // report false; the first leaves count at 1 and returns, the second
                        // reaches 0 and notifies fallback with false.
                        if (!enabled) {
                            if (count != 0) return Unit.INSTANCE;
                            endpoint = gate.fallback;
                        }
                    }
                    gate.notifyEndpoint(endpoint, enabled);
                    return Unit.INSTANCE;
                }
                case 2: {
                    HubClient client = (HubClient) target;
                    ChatHub hub = (ChatHub) payload;
                    SyncSettings settings = hub.environment;
                    String id = (String) argument;
                    id.getClass();
                    // Nothing happens unless the client session is active and j11.a accepts the
                    // hub's settings together with InstanceCache.defaultRequest().
                    if (client.session.isActive()) {
                        InstanceCache cache = InstanceCache.INSTANCE;
                        if (Intrinsics.areEqual(settings, InstanceCache.defaultRequest())) {
                            BrironexApp.Companion.getClass();
                            RemoteAccess remoteRelay = AppProvider.requireApp().getRemoteAccess$app_release();
                            // The key is the settings id with an enterprise: prefix. It and the
                            // argument id are handed to a SuspendTask, which is passed to cb1.q
                            // with the relay's scope.
                            String key = "enterprise:" + settings.id;
                            remoteRelay.getClass();
                            BuildersKt.launch(remoteRelay.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendTask(remoteRelay, key, id, null, 11));
                            MutableStateFlow counter = hub.counter;
                            // Reads the counter as a Number and writes back one more after the
                            // task is handed off; for a value of 4 it stores 5.
                            counter.setValue(((Number) counter.getValue()).longValue() + 1);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    ChatHub.completeOnce((BooleanHolder) target, (Function1) payload, (String) argument);
                    return Unit.INSTANCE;
                }
                case 4: {
                    CollectionStore store = (CollectionStore) target;
                    // Returns whatever the adapter's u call yields for the database argument and
                    // the captured CollectionEntity. Cases 6, 8 and 23 follow the same shape for
                    // their own entities.
                    return store.insertAdapter.insertAndReturnId((SQLiteConnection) argument, (CollectionEntity) payload);
                }
                case 5: {
                    PendingOpen pendingOpen = (PendingOpen) target;
                    TlsEngineChannel channel = (TlsEngineChannel) payload;
                    Throwable cause = (Throwable) argument;
                    // Uses the failure already recorded on the channel when there is one.
                    // Otherwise a new ServiceException with the message closed is built, and
                    // either one is passed to n0.
                    Throwable failure = (Throwable) channel.failure.get();
                    Throwable closed = failure == null ? new ServiceException("closed", null, null, 6) : failure;
                    ((ew) pendingOpen).n0(closed);
                    return Unit.INSTANCE;
                }
                case 6: {
                    FavoriteStore store = (FavoriteStore) target;
                    return store.insertAdapter.insertAndReturnId((SQLiteConnection) argument, (FavoriteEntity) payload);
                }
                case 7: {
                    HandlerContext host = (HandlerContext) target;
                    hs0 callback = (hs0) payload;
                    Throwable cause = (Throwable) argument;
                    // Cancels pending runs of the captured callback on host.B when this completion
                    // handler is called.
                    host.B.removeCallbacks(callback);
                    return Unit.INSTANCE;
                }
                case 8: {
                    InnerLinkStore store = (InnerLinkStore) target;
                    return store.insertAdapter.insertAndReturnId((SQLiteConnection) argument, (InnerLinkEntity) payload);
                }
                case 9: {
                    LegacyImportStore store = (LegacyImportStore) target;
                    // Unlike the other insert cases, this one uses t and returns x63.a instead of
                    // the adapter's result.
                    store.insertAdapter.insert((SQLiteConnection) argument, (LegacyImportReceipt) payload);
                    return Unit.INSTANCE;
                }
                case 10: {
                    String action = (String) target;
                    return MainActivity.showRecordingSetupFromLauncher((MainActivity) payload, action, (CaptureOptions) argument);
                }
                case 11: {
                    MainHeaderFragment fragment = (MainHeaderFragment) target;
                    FragmentMainHeaderBinding binding = (FragmentMainHeaderBinding) payload;
                    Set selected = (Set) argument;
                    selected.getClass();
                    // Stores the new selection on the fragment before any view is updated, so
                    // later reads of selectedFilters see it.
                    fragment.selectedFilters = selected;
                    TextView uploadFilter = binding.uploadFilter;
                    List modes = ToolMode.ALL;
                    ArrayList selectedModes = new ArrayList();
                    // Walks ToolMode.ALL and keeps the members present in the set, so labels
                    // follow that order, not the set's iteration order. Selecting {B, A} when ALL
                    // lists A then B yields labels for A then B.
                    Iterator iterator = modes.iterator();
                    while (true) {
                        Iterator enumIterator = iterator;
                        if (!enumIterator.hasNext()) {
                            break;
                        }
                        Object item, item1;
                        Object next = enumIterator.next();
                        item1 = item = next;
                        if (selected.contains((ToolMode) item)) {
                            selectedModes.add(item1);
                        }
                    }
                    ArrayList labels = new ArrayList(iv.X(selectedModes));
                    for (ToolMode mode : (ArrayList<ToolMode>) selectedModes) {
                        String label = fragment.getString(mode.labelRes);
                        label.getClass();
                        labels.add(label);
                    }
                    // Loads a string resource used as the template that TableInfoReader.format
                    // combines with the label list.
                    String text = fragment.getString(2131755332);
                    text.getClass();
                    uploadFilter.setText(TableInfoReader.format(text, labels));
                    // The filter view is marked selected whenever at least one mode is chosen, and
                    // cleared for an empty set.
                    binding.uploadFilter.setSelected(!selected.isEmpty());
                    // The listener is optional. When avatarRequestX is null, the change only shows
                    // in the header.
                    ChannelConfig callback = fragment.avatarRequestX;
                    if (callback != null) {
                        callback.invoke(selected);
                    }
                    return Unit.INSTANCE;
                }
                case 12: {
                    AccountStorage storage = (AccountStorage) target;
                    JSONObject accounts = (JSONObject) payload;
                    String id = (String) argument;
                    // getJSONObject throws JSONException when the id is absent or its value is not
                    // an object, and that exception escapes through sneakyThrow.
                    JSONObject account = accounts.getJSONObject(id);
                    account.getClass();
                    storage.getClass();
                    ProfileEntry entry = AccountStorage.parseAccount(account);
                    String entryId = entry.getId();
                    // An entry whose parsed id differs from its key is reported and dropped by
                    // returning null, so callers must handle null.
                    if (!entryId.equals(id)) {
                        Logger2.report("Mobile account identity mismatch");
                        return null;
                    }
                    return entry;
                }
                case 13: {
                    Function1 callback = (Function1) target;
                    EnterpriseHubService hub = (EnterpriseHubService) payload;
                    boolean connected = (Boolean) argument;
                    String json;
                    // Either way the callback receives exactly one JSON string. When connected it
                    // is the hub status. Otherwise it is a built failure object with code 503,
                    // status failed, data from AnalyticsSource.DEFAULT and an unavailable message.
                    if (connected) {
                        json = hub.getStatusJson();
                    } else {
                        AnalyticsSource source = AnalyticsSource.DEFAULT;
                        JSONObject object = FormatHelper.jsonOf("code", 503, "status", "failed")
                                .put("data", RemoteDesktopUtils.toJson(source));
                        object.put("message", "Enterprise Hub connection unavailable");
                        json = object.toString();
                        json.getClass();
                    }
                    callback.invoke(json);
                    return Unit.INSTANCE;
                }
                // Kind 14 (the overlay menu's choice) is PageOverlayView's action button.
                case 15: {
                    NoteWriter writer = (NoteWriter) target;
                    ArrayList notes = (ArrayList) payload;
                    SQLiteConnection database = (SQLiteConnection) argument;
                    database.getClass();
                    NoteInserter inserter = writer.insertAdapter;
                    // One INSERT OR REPLACE statement with thirty placeholders is prepared once
                    // and reused for every note. A row that conflicts with an existing one
                    // replaces it instead of failing.
                    SQLiteStatement statement = database.prepare(
                            "INSERT OR REPLACE INTO `note` (`noteId`,`relativePath`,`absolutePath`,`noteType`,`noteSource`,`title`,`parsedTitle`,`topic`,`keywords`,`author`,`summary`,`createdDate`,`modifiedDate`,`accessDate`,`syncDate`,`syncFailedCoreVersion`,`syncBlockedModifiedDate`,`processed`,`resourceId`,`favoriteId`,`pinnedId`,`resourcePath`,`restrictions`,`language`,`captureAccount`,`targetDesktopDeviceId`,`targetFolderId`,`captureDelivery`,`captureUploadOrigin`,`config`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    try {
                        for (Object item : notes) {
                            // Null entries in the list are skipped.
                            if (item != null) {
                                inserter.c(statement, item);
                                // Binds the note, runs the statement with o0, then resets it so
                                // the next note can be bound to the same statement.
                                statement.step();
                                statement.reset();
                            }
                        }
                    } catch (Throwable failure) {
                        try {
                            throw failure;
                        } finally {
                            AutoCloseableKt.closeFinally(statement, failure);
                        }
                    }
                    AutoCloseableKt.closeFinally(statement, null);
                    return Unit.INSTANCE;
                }
                case 16: {
                    NoteWriter writer = (NoteWriter) target;
                    writer.insertAdapter.insert((SQLiteConnection) argument, (NoteEntity) payload);
                    return Unit.INSTANCE;
                }
                case 17: {
                    Bitmap bitmap = (Bitmap) target;
                    RenderParams params = (RenderParams) payload;
                    PdfPage page = (PdfPage) argument;
                    page.getClass();
                    // Hands the captured bitmap and render parameters to the page's renderPage; the
                    // page arrives as the argument.
                    page.renderPage(bitmap, params);
                    return Unit.INSTANCE;
                }
                case 18: {
                    e12 renderer = (e12) target;
                    PdfView view = (PdfView) payload;
                    int pageIndex = (Integer) argument;
                    // Calls renderer.f() before asking the view to handle pageIndex with p.
                    renderer.f();
                    view.p(pageIndex);
                    return Unit.INSTANCE;
                }
                case 19: {
                    ConnectionRegistry registry = (ConnectionRegistry) target;
                    ExpiryTimer timer = (ExpiryTimer) payload;
                    ((Throwable) argument).getClass();
                    // Hands a MultiSuspendLambda built from the registry and timer to cb1.q on the
                    // registry's scope.
                    BuildersKt.launch(registry.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MultiSuspendLambda(registry, timer, null, 24));
                    return Unit.INSTANCE;
                }
                case 20: {
                    RequestBuilder builder = (RequestBuilder) target;
                    String key = (String) payload;
                    ChannelMultiplexer channel = (ChannelMultiplexer) argument;
                    channel.getClass();
                    // Removes the key only while it still maps to this exact channel, so a newer
                    // channel registered under the same key is kept. The check and the removal
                    // share the lock on builder.first.
                    synchronized (builder.first) {
                        if (((LinkedHashMap) builder.fifth).get(key) == channel) {
                            ((LinkedHashMap) builder.fifth).remove(key);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 21: {
                    RequestBuilder builder = (RequestBuilder) target;
                    Job job = (Job) payload;
                    Throwable cause = (Throwable) argument;
                    ((ConcurrentHashMap.KeySetView) builder.fifth).remove(job);
                    return Unit.INSTANCE;
                }
                case 22: {
                    RemoteStub stub = (RemoteStub) target;
                    WorkerDispatcher dispatcher = (WorkerDispatcher) payload;
                    Throwable cause = (Throwable) argument;
                    // Drops the dispatcher from the host's dispatchers whatever the completion
                    // cause.
                    stub.host.dispatchers.remove(dispatcher);
                    return Unit.INSTANCE;
                }
                case 23: {
                    SubLinkWriter writer = (SubLinkWriter) target;
                    return writer.insertAdapter.insertAndReturnId((SQLiteConnection) argument, (SubLinkEntity) payload);
                }
                case 24: {
                    CredentialRefresher refresher = (CredentialRefresher) target;
                    RefreshRequest request = (RefreshRequest) payload;
                    Throwable cause = (Throwable) argument;
                    // Clears the cached refresh only if it still belongs to this request, so a
                    // newer refresh started meanwhile is kept. An empty cache is left as it is.
                    synchronized (refresher.refreshLock) {
                        CachedRefresh cached = refresher.cachedRefresh;
                        if ((cached != null ? cached.request : null) == request) {
                            refresher.cachedRefresh = null;
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    RecordingSessionStore store = (RecordingSessionStore) target;
                    RecordingSession manifest = (RecordingSession) payload;
                    String text = (String) argument;
                    text.getClass();
                    Object transcript;
                    // Any failure from appendTranscript is captured as an sl2 rather than thrown.
                    // It is logged when tl2.a yields a Throwable, and the branch then returns
                    // null; otherwise it returns the transcript string.
                    try {
                        transcript = store.appendTranscript(manifest.sessionId, text);
                    } catch (Throwable failure) {
                        transcript = new kotlin.Result.Failure(failure);
                    }
                    Throwable exception = transcript instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) transcript).exception : null;
                    if (exception != null) {
                        Logger4.logger.w(exception, "Failed to save a voice memo transcript segment");
                    }
                    return (String) (transcript instanceof kotlin.Result.Failure ? null : transcript);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable unchanged, whether checked or not.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * General constructor; note the argument order is target, caseIndex, payload.
     */
    public DispatchLambda(Object target, int caseIndex, Object payload) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The unchecked cast is erased, so any Throwable is thrown as it is, without wrapping. The
     * RuntimeException return type only lets callers write throw and is never produced.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
