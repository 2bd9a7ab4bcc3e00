/*
 * Runs one of fourteen callback bodies, chosen by the kind value fixed at construction. The three
 * captured fields are cast to whatever that body needs, and the single invoke argument brings the
 * value that arrives later, such as a failure, an endpoint, a string result, a database handle or
 * a regex match. Kind 4 sends a request whose reply goes to another ContinuationTask2, and kinds
 * 5, 6, 8 and 10 forward straight to other methods. The remaining kinds prune shared job sets,
 * build requests or menus, run a conditional SQL update, rewrite URLs inside a match, or search
 * document pages.
 */
package unnamed;
import kotlin.Pair;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okio.ByteString;

import ai.brironex.MainActivity;
import ai.brironex.R;
import ai.brironex.data.db.entity.NoteConfig;
import ai.brironex.ui.editor.NativeBridge;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.pdf.models.PageMatchBounds;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.json.JSONObject;

public final class ContinuationTask2 implements Function1 {

    /**
     * Selects the body that invoke runs: values 0 to 12 each have their own case, and any other
     * value falls to the page-search default.
     */
    public final int kind;
    public final Object fieldReceiver;
    public final Object fieldArg2;
    public final Object fieldArg3;

    /**
     * The second argument is stored in fieldArg2 and the third in fieldArg3, in the order written.
     */
    public ContinuationTask2(int i, Object obj, Object obj2, String str) {
        this.kind = i;
        this.fieldReceiver = obj;
        this.fieldArg2 = obj2;
        this.fieldArg3 = str;
    }

    /**
     * Unlike the first constructor, obj2 is stored in fieldArg3 and obj3 in fieldArg2, so callers
     * must pass arguments in the order the chosen case reads them back.
     */
    public ContinuationTask2(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.fieldReceiver = obj;
        this.fieldArg3 = obj2;
        this.fieldArg2 = obj3;
    }

    /**
     * Always builds a kind 3 task, which delivers a result only after checking the account.
     */
    public ContinuationTask2(AtomicBoolean atomicBoolean, StringCallback resultHandler, String str, ChatHub chatHub) {
        this.kind = 3;
        this.fieldReceiver = atomicBoolean;
        this.fieldArg2 = resultHandler;
        this.fieldArg3 = str;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Unit unit;
            switch (this.kind) {
                case 0:
                    RecordingController recordingController = (RecordingController) this.fieldReceiver;
                    Job set = (Job) this.fieldArg2;
                    String str = (String) this.fieldArg3;
                    Throwable it = (Throwable) obj;
                    // The lock on transcodeJobs covers both the per-key set and the map, so
                    // removing the job and checking for an empty set happen as one step against
                    // other threads.
                    synchronized (recordingController.transcodeJobs) {
                        Set set2 = (Set) recordingController.transcodeJobs.get(str);
                        if (set2 != null) {
                            set2.remove(set);
                            // Removing the key once its set is empty keeps the map from keeping
                            // empty sets for keys with no running jobs.
                            if (set2.isEmpty()) {
                                recordingController.transcodeJobs.remove(str);
                            }
                        }
                        unit = Unit.INSTANCE;
                    }
                    return unit;

                // Case 1 (the chat attachment upload) is MultipartRequestTask's.
                case 2:
                    ChatHub chatHub2 = (ChatHub) this.fieldReceiver;
                    LayoutNode layoutNode = (LayoutNode) this.fieldArg3;
                    Function1 suspendFunction1 = (Function1) this.fieldArg2;
                    String desktopCode = (String) obj;
                    // The rest of the work is posted to the main thread, carrying the desktop code
                    // that this step received.
                    chatHub2.runOnMain(new PendingActionTask(layoutNode, suspendFunction1, chatHub2, desktopCode));
                    return Unit.INSTANCE;

                case 3:
                    // The header search's reply, as ChatHub.search delivers it: dropped once the
                    // flag is set, and an "Account changed" 401 error when the stored workspace
                    // code no longer matches the one captured at construction.
                    String nativeStr = (String) obj;
                    if (!((AtomicBoolean) this.fieldReceiver).get()) {
                        if (!Checks.areEqual(SecureStorage.getWorkspaceCode(), (String) this.fieldArg3)) {
                            nativeStr = ChatHub.errorJson("Account changed", 401);
                        }
                        ((StringCallback) this.fieldArg2).invoke(nativeStr);
                    }
                    return Unit.INSTANCE;

                case 4:
                    JSONObject jSONObject = (JSONObject) this.fieldReceiver;
                    ChatHub chatHub3 = (ChatHub) this.fieldArg3;
                    ContinuationTask2 continuationTask2 = (ContinuationTask2) this.fieldArg2;
                    ChatHubEndpoint chatHubEndpoint2 = (ChatHubEndpoint) obj;
                    Clock2 companion = Clock.Companion;
                    // The JSON object is serialized only when this callback runs, so any change
                    // made to it before then is included in the body.
                    String jSONObject2 = jSONObject.toString();
                    okhttp3.RequestBody createFromText = okhttp3.RequestBody.create(jSONObject2, chatHub3.mediaType);
                    okhttp3.Request.Builder buildRequest2 = ChatHub.newRequest("/v1/chat/desktop-binding", chatHubEndpoint2, true);
                    buildRequest2.method("PUT", createFromText);
                    // The reply is handled by the captured ContinuationTask2, not by this one.
                    ChatHub.sendRequest(chatHub3, buildRequest2.build(), chatHubEndpoint2, continuationTask2);
                    return Unit.INSTANCE;

                case 5:
                    MainActivity mainActivity = (MainActivity) this.fieldReceiver;
                    String workspaceCode2 = (String) this.fieldArg3;
                    String desktopCode2 = (String) this.fieldArg2;
                    String resultJson = (String) obj;
                    return MainActivity.bindDesktopDeviceAction(mainActivity, workspaceCode2, desktopCode2, resultJson);

                case 6:
                    // The argument order differs from kind 5: fieldArg2 is passed before
                    // fieldArg3.
                    return MainActivity.onDesktopDeviceListLoaded((MainActivity) this.fieldReceiver, (BindingResult) this.fieldArg2, (String) this.fieldArg3, (String) obj);

                case 7:
                    AudioTrackHolder audioTrackHolder = (AudioTrackHolder) this.fieldReceiver;
                    Job set3 = (Job) this.fieldArg2;
                    String str3 = (String) this.fieldArg3;
                    Throwable it2 = (Throwable) obj;
                    synchronized (audioTrackHolder.sets) {
                        Set set4 = (Set) audioTrackHolder.sets.get(str3);
                        if (set4 != null) {
                            set4.remove(set3);
                        }
                        // The null and empty checks are split here, unlike kind 0, but the effect
                        // is the same: the key of an emptied set is removed while the lock is
                        // held.
                        if (set4 != null && set4.isEmpty()) {
                            audioTrackHolder.sets.remove(str3);
                        }
                        unit = Unit.INSTANCE;
                    }
                    return unit;

                case 8:
                    AccountStorage accountStorage = (AccountStorage) this.fieldReceiver;
                    JSONObject jSONObject3 = (JSONObject) this.fieldArg3;
                    AccountScope accountScope = (AccountScope) this.fieldArg2;
                    String it3 = (String) obj;
                    // By the org.json contract, getJSONObject throws JSONException when the key is
                    // missing or its value is not an object; invoke rethrows that unchanged.
                    JSONObject jSONObject4 = jSONObject3.getJSONObject(it3);
                    return accountStorage.parseSourceAccount(accountScope, it3, jSONObject4);

                // Kind 9 (the office reader overlay's download and share menu) is PageOverlayView's action button.
                case 10:
                    return NativeBridge.connectDesktopSession((NativeBridge) this.fieldReceiver, (CallbackInfo) this.fieldArg3, (JSONObject) this.fieldArg2, (String) obj);

                case 11:
                    NoteConfig noteConfig = (NoteConfig) this.fieldReceiver;
                    String str4 = (String) this.fieldArg3;
                    String str5 = (String) this.fieldArg2;
                    Database db = (Database) obj;
                    // The final "config IS NOT ?" is a null-aware inequality, so a row that
                    // already holds the same config is left unchanged. Only rows whose
                    // restrictions text contains "sync" in quotes are considered at all.
                    Cursor2 compileStatement = db.compileStatement("\n        UPDATE note SET config = ?\n        WHERE noteId = ? AND noteSource = ?\n          AND restrictions LIKE '%\"sync\"%' AND config IS NOT ?\n    ");
                    try {
                        String json = NoteConfig.Converter.toJson(noteConfig);
                        if (json == null) {
                            compileStatement.bindNull(1);
                        } else {
                            compileStatement.bindString(1, json);
                        }
                        compileStatement.bindString(2, str4);
                        compileStatement.bindString(3, str5);
                        // The config is serialized a second time for parameter four, the
                        // comparison value, so parameters one and four always carry the same text
                        // or are both null.
                        String json2 = NoteConfig.Converter.toJson(noteConfig);
                        if (json2 == null) {
                            compileStatement.bindNull(4);
                        } else {
                            compileStatement.bindString(4, json2);
                        }
                        compileStatement.executeUpdate();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }

                case 12:
                    Endpoint2 base = (Endpoint2) this.fieldReceiver;
                    LinkedHashMap linkedHashMap = (LinkedHashMap) this.fieldArg3;
                    ValueResolver valueResolver = (ValueResolver) this.fieldArg2;
                    MatchResultWrapper result = (MatchResultWrapper) obj;
                    Matcher matcher = result.matcher;
                    MatchGroupCollection groups = result.groups;
                    // The first capture group is used when present, otherwise the second; a match
                    // that has neither logs a warning and yields null.
                    MatchGroup group = groups.getGroup(1);
                    if (group == null) {
                        group = groups.getGroup(2);
                    }
                    if (group == null) {
                        Logger2.warn("Required value was null.");
                        return null;
                    }
                    IntProgression range = group.range;
                    // HTML-escaped ampersands are turned back into plain & before the URL is
                    // parsed.
                    String rawUrl = StringUtils.replace(group.value, "&amp;", "&");
                    Endpoint2 resolved = null;
                    // Office-font asset references are mapped onto the matching server path under
                    // the base. Other references are resolved only when they contain no slash, no
                    // backslash and no colon.
                    if (StringUtils.startsWith(rawUrl, "brironex-asset://office-font/", false)) {
                        resolved = base.parse("/api/brironex/assets/office-font/" + StringUtils2.removePrefix(rawUrl, "brironex-asset://office-font/"));
                    } else if (!StringUtils2.containsChar(rawUrl, '/') && !StringUtils2.containsChar(rawUrl, '\\') && !StringUtils2.hasChar(StringUtils2.substringBefore(rawUrl, '/'), ':')) {
                        // Only plain relative references are resolved against the base.
                        resolved = base.parse(rawUrl);
                    }
                    Pair connectionKey = null;
                    // Only a URL that resolves to the same scheme, host and port as the base can
                    // be rewritten; anything else keeps its original text.
                    if (resolved != null && Checks.areEqual(resolved.host, base.host) && resolved.port == base.port && Checks.areEqual(resolved.scheme, base.scheme)) {
                        String path = resolved.path();
                        if (StringUtils.startsWith(path, "/api/brironex/assets/local-html/", false) || StringUtils.startsWith(resolved.path(), "/api/brironex/assets/office-font/", false)) {
                            Map map = OfficePreviewer.mimeTypes;
                            // The lookup key is taken from the last path segment through
                            // replaceChar on '.' and lowercased with the root locale, so the
                            // lookup ignores case. An extension with no MIME entry leaves
                            // connectionKey null.
                            String ext = StringUtils2.replaceChar((String) CollectionUtils.lastOf((List) resolved.pathSegments), '.', "").toLowerCase(Locale.ROOT);
                            String str6 = (String) map.get(ext);
                            if (str6 != null) {
                                connectionKey = new Pair(resolved, str6);
                            }
                        }
                    }
                    // Any match that cannot be rewritten is returned whole and unchanged.
                    if (connectionKey == null) {
                        String group2 = matcher.group();
                        return group2;
                    }
                    Object obj2 = connectionKey.getFirst();
                    // Results are cached in the shared map under the key, so valueResolver runs
                    // once per distinct URL across all matches that use the same map.
                    String str7 = (String) linkedHashMap.get(obj2);
                    if (str7 == null) {
                        str7 = (String) valueResolver.invoke(obj2, connectionKey.getSecond());
                        linkedHashMap.put(obj2, str7);
                    }
                    String group3 = matcher.group();
                    // Group offsets are relative to the whole input, so subtracting the match
                    // start makes them relative to the match text. For a match starting at 10 with
                    // the group spanning 16 to 25, characters 6 to 16 of the match are replaced.
                    return StringUtils2.replaceRange(group3, range.first - result.range().first, (range.last + 1) - result.range().first, str7).toString();

                default:
                    IntProgression intProgression = (IntRange) this.fieldReceiver;
                    CoroutineScope coroutineScope = (CoroutineScope) this.fieldArg2;
                    String str8 = (String) this.fieldArg3;
                    PdfServiceInterface it4 = (PdfServiceInterface) obj;
                    // A capacity of last + 1 lets every page index up to the end of the range fit
                    // without the array growing.
                    SparseArray sparseArray = new SparseArray(intProgression.last + 1);
                    Iterator iterator = intProgression.iterator();
                    while (((IntProgressionIterator) iterator).hasNext) {
                        int i2 = ((IntProgressionIterator) iterator).nextInt();
                        AndroidUtils.cancelScopeChildren(coroutineScope);
                        List search = it4.search(i2, str8);
                        // A null search result counts as no hits for that page.
                        if (search == null) {
                            search = EmptyList.INSTANCE;
                        }
                        // Pages with no hits get no entry, so the returned array holds only pages
                        // that matched.
                        if (!search.isEmpty()) {
                            ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(search));
                            Iterator it5 = search.iterator();
                            while (it5.hasNext()) {
                                PageMatchBounds bounds = (PageMatchBounds) it5.next();
                                // If the extension check fails for any hit, the whole search
                                // returns null and the results gathered for earlier pages are
                                // discarded.
                                if (Checks.isExtensionAtLeast(13)) {
                                    List<RectF> rects = bounds.getBounds();
                                    bounds.getTextStartIndex();
                                    arrayList.add(new SearchHit(rects));
                                } else {
                                    TouchHelper.reportUnsupported("Operation supported above S");
                                    return null;
                                }
                            }
                            sparseArray.put(i2, arrayList);
                        }
                    }
                    return sparseArray;
            }
        } catch (Throwable thrown) {
            // Any throwable from a case, checked or not, reaches the caller with its original
            // type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
