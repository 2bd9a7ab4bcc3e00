/*
 * Routes each value a flow emits to one target object, with the branch fixed by mode when the
 * collector is built. Mode 0 stores the value in a ResultHolder and stops collection. Modes 1 to 4
 * forward it to a dialog presenter, the main view model's source filters, or the note editor's
 * native bridge. Mode 5 turns PDF search states into status, highlights, saved state and a scroll
 * point. Any other mode resets the relay session and restarts the relay client.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.ui.main.MainViewModel;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import androidx.pdf.viewer.fragment.PdfDocumentViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

public final class StateCollector implements FlowCollector {
    /**
     * Chooses the branch in emit and never changes; any value other than 0 to 5 falls into the
     * relay branch.
     */
    public final int mode;
    /**
     * Its required runtime type depends on mode; the wrong type fails with a ClassCastException on
     * the first emission.
     */
    public final Object target;

    public StateCollector(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        try {
            switch (this.mode) {
                case 0:
                    ((ResultHolder) this.target).result = obj;
                    // Throwing right after the store means only the first value is kept. The
                    // exception carries this collector as its owner.
                    throw new FlowAbortException(this);
                case 1:
                    DialogState dialogState = (DialogState) obj;
                    ((UpdateDialogPresenter) this.target).showState(dialogState);
                    return Unit.INSTANCE;
                case 2:
                    ((MainViewModel) this.target).getSourceFilters().setValue((List) obj);
                    return Unit.INSTANCE;
                case 3:
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    NativeBridge nativeBridge = (NativeBridge) this.target;
                    NoteEditorHost noteEditorHost = nativeBridge.activity;
                    JSONObject jSONObject = new JSONObject();
                    // True only when the flag is true and the bridge's remoteAccount equals the
                    // stored workspace id; a true flag with a different account still sends false.
                    boolean requiresReauth = booleanValue && ObjectUtils.areEqual(nativeBridge.remoteAccount, SecureStorage.getWorkspaceId());
                    noteEditorHost.sendNativeMessage("onConnectorStatusChange", jSONObject.put("requiresReauth", requiresReauth).toString());
                    return Unit.INSTANCE;
                case 4:
                    ((NoteEditorHost) this.target).getNativeBridge().desktopAccountChanged();
                    return Unit.INSTANCE;
                case 5:
                    OkcoinHttpUtils okcoinHttpUtils = (OkcoinHttpUtils) obj;
                    PdfDocumentViewModel pdfDocumentViewModel = (PdfDocumentViewModel) this.target;
                    // A shared empty highlight value that every branch except the loaded one
                    // writes in order to clear highlights.
                    HighlightData noHighlights = PdfDocumentViewModel.t;
                    AccountStore accountStore = pdfDocumentViewModel.k;
                    AccountStore accountStore2 = pdfDocumentViewModel.j_2;
                    SavedStateStore savedState = pdfDocumentViewModel.d;
                    // The default state resets search status to idle and clears the highlights.
                    if (okcoinHttpUtils instanceof DefaultState) {
                        Object status;
                        // Each do/while is a compare-and-set retry loop. It rereads the current
                        // value and tries again until no other writer has changed it in between.
                        // The value read is only used as the expected value, so the new value
                        // always replaces it.
                        do {
                            status = accountStore2.getValue();
                        } while (!accountStore2.compareAndSet(status, IdleSearchState.INSTANCE));
                        Object highlights;
                        do {
                            highlights = accountStore.getValue();
                        } while (!accountStore.compareAndSet(highlights, noHighlights));
                    } else if (okcoinHttpUtils instanceof NotesLoadingState) {
                        NotesLoadingState notesLoadingState = (NotesLoadingState) okcoinHttpUtils;
                        String query = notesLoadingState.query;
                        // The loading state saves the query and shows an active search with zero
                        // counts. Earlier highlights are cleared.
                        savedState.set(query, "searchQuery");
                        Object status;
                        do {
                            status = accountStore2.getValue();
                        } while (!accountStore2.compareAndSet(status, new ActiveSearchState(query, 0, 0, notesLoadingState.complete)));
                        Object highlights;
                        do {
                            highlights = accountStore.getValue();
                        } while (!accountStore.compareAndSet(highlights, noHighlights));
                    } else if (okcoinHttpUtils instanceof NotesLoadedState) {
                        NotesLoadedState notesLoadedState = (NotesLoadedState) okcoinHttpUtils;
                        SparseArray sparseArray = notesLoadedState.results;
                        String query = notesLoadedState.query;
                        QueryResultsIndex queryResultsIndex = notesLoadedState.selection;
                        int pageNum = queryResultsIndex.pageNum;
                        int resultIndex = queryResultsIndex.index;
                        savedState.set(query, "searchQuery");
                        savedState.set(pageNum, "queryResultPageNum");
                        savedState.set(resultIndex, "queryResultIndex");
                        // This counts the hits on pages whose keys come before the selected page,
                        // which relies on SparseArray keeping its keys in ascending order. For
                        // example, page 2 with 3 hits, page 5 with 4 hits and a selection of page
                        // 5, index 1 give hitsBefore 3 and currentIndex 4.
                        int size = sparseArray.size();
                        int hitsBefore = 0;
                        for (int p = 0; p < size && sparseArray.keyAt(p) < pageNum; p++) {
                            hitsBefore += ((List) sparseArray.valueAt(p)).size();
                        }
                        int currentIndex = hitsBefore + resultIndex;
                        // With no result pages the overall index is forced to 0.
                        if (sparseArray.size() == 0) {
                            currentIndex = 0;
                        }
                        int pageCount = sparseArray.size();
                        int totalHits = 0;
                        for (int p = 0; p < pageCount; p++) {
                            totalHits += ((List) sparseArray.valueAt(p)).size();
                        }
                        Object status;
                        int shownIndex;
                        boolean complete;
                        do {
                            status = accountStore2.getValue();
                            // The shown position is 1-based, so currentIndex 4 is shown as 5; it
                            // is 0 when there are no hits.
                            if (totalHits > 0) {
                                shownIndex = currentIndex + 1;
                            } else {
                                shownIndex = 0;
                            }
                            complete = notesLoadedState.complete;
                        } while (!accountStore2.compareAndSet(status, new ActiveSearchState(query, shownIndex, totalHits, complete)));
                        // Each retry rebuilds a flat list of hits in ascending page order, each
                        // tagged with its page key, sized to the total hit count.
                        while (true) {
                            Object highlights = accountStore.getValue();
                            int countPages = sparseArray.size();
                            int hitCount = 0;
                            for (int p = 0; p < countPages; p++) {
                                hitCount += ((List) sparseArray.valueAt(p)).size();
                            }
                            ArrayList arrayList = new ArrayList(hitCount);
                            int listPages = sparseArray.size();
                            for (int p = 0; p < listPages; p++) {
                                int keyAt = sparseArray.keyAt(p);
                                Iterator it = ((List) sparseArray.valueAt(p)).iterator();
                                while (it.hasNext()) {
                                    arrayList.add(new HitRecord(keyAt, (SearchHit) it.next()));
                                }
                            }
                            if (accountStore.compareAndSet(highlights, new HighlightData(currentIndex, arrayList))) {
                                break;
                            }
                        }
                    } else {
                        // Any other state subtype ends here and returns null.
                        BranchGuard.fail();
                        return null;
                    }
                    if (okcoinHttpUtils instanceof NotesLoadedState) {
                        NotesLoadedState notesLoadedState2 = (NotesLoadedState) okcoinHttpUtils;
                        String previousQuery = pdfDocumentViewModel.q;
                        QueryResultsIndex selection = notesLoadedState2.selection;
                        int selectedPage = selection.pageNum;
                        String newQuery = notesLoadedState2.query;
                        // A scroll point is only made when the query or selection differs from the
                        // pair kept in q and r, so repeating the same result does not scroll
                        // again.
                        if (!ObjectUtils.areEqual(previousQuery, newQuery) || !ObjectUtils.areEqual(pdfDocumentViewModel.r, selection)) {
                            pdfDocumentViewModel.q = newQuery;
                            pdfDocumentViewModel.r = selection;
                            List list = (List) notesLoadedState2.results.get(selectedPage);
                            SearchHit searchHit;
                            RectF rectF;
                            PagePoint pagePoint;
                            // The target is the top-left corner of the first bounds rectangle of
                            // the selected hit. It is skipped if the page has no list, the index
                            // is out of range or there are no bounds.
                            if (list != null && (searchHit = (SearchHit) CollectionUtils.getOrNull(selection.index, list)) != null
                                    && (rectF = (RectF) CollectionUtils.firstOrNull(searchHit.bounds)) != null) {
                                PointF pointF = new PointF(rectF.left, rectF.top);
                                pagePoint = new PagePoint(pointF.x, pointF.y, selectedPage);
                            } else {
                                pagePoint = null;
                            }
                            if (pagePoint != null) {
                                Object emit = pdfDocumentViewModel.l.emit(pagePoint, continuation);
                                // If the downstream emit suspends, its marker is passed up so this
                                // call suspends as well.
                                if (emit == CoroutineSingletons.COROUTINE_SUSPENDED) {
                                    return emit;
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                default:
                    Account account = (Account) obj;
                    RemoteAccess remoteRelayManager = (RemoteAccess) this.target;
                    // The session is dropped and its scope cancelled only when it belongs to a
                    // different account; a session for the same account is kept.
                    synchronized (remoteRelayManager) {
                        HttpRequest httpRequest = remoteRelayManager.session;
                        if (httpRequest != null && !ObjectUtils.areEqual((Account) httpRequest.account, account)) {
                            remoteRelayManager.session = null;
                            AndroidUtils.cancelScope((CoroutineScope) httpRequest.scope);
                        }
                    }
                    // The relay client is started on every emission, outside the lock.
                    Object result = ((RemoteAccess) this.target).relayClient.start(continuation);
                    return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // Every throwable, including the abort from mode 0 and cast failures, leaves unchanged
            // and unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
