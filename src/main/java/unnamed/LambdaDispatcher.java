/*
 * Implements one two-argument function whose fixed `kind`, set at construction, picks among
 * unrelated behaviours in `invoke`. Cases 2, 3, 13 and 16 to 18 are folds that take an accumulator
 * and one `Node` and return the next accumulator. The other cases update stored account tokens,
 * act on a `PdfView` selection, build selection objects, report errors or compare values. Each
 * case casts both arguments to the types it expects, so a `kind` paired with the wrong argument
 * types throws `ClassCastException`.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import androidx.pdf.selection.model.ImageSelection;
import androidx.pdf.selection.model.TextSelection;
import kotlin.coroutines.CoroutineContext;

import android.graphics.PointF;

import androidx.pdf.view.PdfView;

import java.util.List;

public final class LambdaDispatcher implements Function2 {
    public final int kind;

    public LambdaDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object source, Object element) {
        // The `getClass()` calls in the cases below are null checks: they throw
        // `NullPointerException` before any work is done if an argument is null.
        switch (this.kind) {
            case 0:
                TokenRefreshRequest request = (TokenRefreshRequest) source;
                TokenPair tokens = (TokenPair) element;
                request.getClass();
                tokens.getClass();
                SessionState session = SecureStorage.currentSession(request.accountType);
                // The request applies only while the session it was made for is still current,
                // with the same session id and session key; otherwise the new tokens are dropped.
                if (Intrinsics.areEqual(session != null ? session.sessionId : null, request.sessionId) && session.sessionKey.equals(request.sessionKey)) {
                    AccountType accountType = request.accountType;
                    String accountId = request.accountId;
                    String accessToken = request.accessToken;
                    String refreshToken = request.refreshToken;
                    String newAccessToken = tokens.accessToken;
                    String newRefreshToken = tokens.refreshToken;
                    accountType.getClass();
                    accountId.getClass();
                    newAccessToken.getClass();
                    // Reading and saving happen together under `SecureStorage.LOCK`, so another
                    // holder of the lock cannot change the record between the comparison and the
                    // save.
                    synchronized (SecureStorage.LOCK) {
                        AccountRecord current = SecureStorage.currentAccount();
                        // Only stored accounts other than the active one are updated here
                        if (!Intrinsics.areEqual(current != null ? current.id : null, accountId) || current.type != accountType) {
                            AccountRecord stored = SecureStorage.accountStore().find(accountId, accountType);
                            // The save acts like a compare-and-set: it happens only if the stored
                            // tokens still equal the old tokens in the request, so a refresh built
                            // from outdated tokens writes nothing.
                            if (Intrinsics.areEqual(stored != null ? stored.accessToken : null, accessToken) && Intrinsics.areEqual(stored.refreshToken, refreshToken)) {
                                AccountStore store = SecureStorage.accountStore();
                                // A missing or blank refresh token keeps the stored one
                                if (newRefreshToken == null || StringChecks.isBlank(newRefreshToken)) {
                                    newRefreshToken = stored.refreshToken;
                                }
                                // Saves a copy of the stored record holding the new token pair,
                                // passing false as the second argument.
                                store.save(AccountRecord.copy$default(stored, newAccessToken, newRefreshToken, null, 121), false);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
                return Boolean.valueOf(false);
            case 2:
                String acc = (String) source;
                Node element2 = (Node) element;
                acc.getClass();
                element2.getClass();
                // Joins the elements' strings with ", ": starting from "" with elements A then B
                // gives "A" and then "A, B".
                return acc.length() == 0 ? element2.toString() : acc + ", " + element2;
            case 3:
                CoroutineContext acc2 = (CoroutineContext) source;
                Node elem2 = (Node) element;
                CoroutineContext result = elem2;
                acc2.getClass();
                result.getClass();
                // Removes any element with the same key from the accumulator; if what remains is
                // `DispatchGate.INSTANCE`, the new element alone is the result.
                CoroutineContext minusKey2 = acc2.minusKey(elem2.getKey());
                if (minusKey2 != EmptyCoroutineContext.INSTANCE) {
                    InterceptorKey key = InterceptorKey.INSTANCE;
                    CoroutineDispatcher interceptor = (CoroutineDispatcher) minusKey2.get(key);
                    if (interceptor == null) {
                        result = new PairElement(elem2, minusKey2);
                    } else {
                        // An `InterceptorKey` element is pulled out and always becomes the first
                        // member of the outer pair. For example, accumulator {A, D} with D under
                        // that key, plus element B, gives Pair(D, Pair(B, A)).
                        CoroutineContext minusKey3 = minusKey2.minusKey(key);
                        if (minusKey3 == EmptyCoroutineContext.INSTANCE) {
                            result = new PairElement(interceptor, result);
                        } else {
                            result = new PairElement(interceptor, new PairElement(elem2, minusKey3));
                        }
                    }
                }
                return result;
            case 4:
                Boolean flag = (Boolean) source;
                flag.booleanValue();
                // Returns the accumulator unchanged; only a null flag fails, when it is unboxed.
                return flag;
            case 5:
                return ((CoroutineContext) source).plus((Node) element);
            case 6:
                return ((CoroutineContext) source).plus((Node) element);
            case 7:
                SelectionHandler onPageTapListener = (SelectionHandler) source;
                PdfView pdfView = (PdfView) element;
                onPageTapListener.getClass();
                pdfView.getClass();
                BoundsProvider selection = pdfView.getCurrentSelection();
                List list = selection != null ? selection.getBounds() : null;
                Bounds bounds = list != null ? (Bounds) CollectionUtils.firstOrNull(list) : null;
                Object area = bounds != null ? bounds.area : null;
                // Acts only when the current selection's first bounds entry has a non-null `area`;
                // with no selection or no bounds, nothing changes.
                if (area != null) {
                    onPageTapListener.clear();
                    pdfView.s();
                }
                return Unit.INSTANCE;
            case 8:
                return Boolean.valueOf(Intrinsics.areEqual(source, element));
            case 9:
                SelectionHandler onPageTapListener2 = (SelectionHandler) source;
                PdfView pdfView2 = (PdfView) element;
                onPageTapListener2.getClass();
                pdfView2.getClass();
                BoundsProvider selection2 = pdfView2.getCurrentSelection();
                // Only a `TextSelection` makes a `PagePoint` from its range's left, top and page
                // for `q`. The clear and `d()` calls after this always run.
                if (selection2 instanceof TextSelection) {
                    TextRange textRange = ((TextSelection) selection2).range;
                    PointF point = new PointF(textRange.left, textRange.top);
                    pdfView2.q(new PagePoint(point.x, point.y, textRange.page));
                }
                onPageTapListener2.clear();
                pdfView2.d();
                return Unit.INSTANCE;
            case 10:
                String tag = (String) source;
                Throwable th = (Throwable) element;
                tag.getClass();
                th.getClass();
                // Prefixes the tag, so tag "load" is reported as "web_load".
                ErrorReporter.report("web_".concat(tag), th);
                return Unit.INSTANCE;
            case 11:
                String tag2 = (String) source;
                Throwable th2 = (Throwable) element;
                tag2.getClass();
                th2.getClass();
                ErrorReporter.report(tag2, th2);
                return Unit.INSTANCE;
            // Only checks that both values are non-null; nothing else is done.
            case 12:
                ((Long) source).getClass();
                ((Long) element).getClass();
                return Unit.INSTANCE;
            case 13:
                int acc3 = (Integer) source;
                Node element5 = (Node) element;
                // Ignores the element and adds one, so folding from 0 over three nodes gives 3.
                return Integer.valueOf(acc3 + 1);
            case 14:
                UriListItem uriItem = (UriListItem) source;
                ContentProperties contentProperties = (ContentProperties) element;
                uriItem.getClass();
                contentProperties.getClass();
                return new ImageSelection(uriItem.uri, contentProperties.title, contentProperties.labels);
            case 15:
                ImageNode imageNode = (ImageNode) source;
                ContentProperties contentProperties2 = (ContentProperties) element;
                imageNode.getClass();
                contentProperties2.getClass();
                TextRange textRange2 = imageNode.range;
                // Builds a new `TextRange` from the node's page, left, top and weight rather than
                // passing the node's own range on.
                return new TextSelection(new TextRange(textRange2.page, textRange2.left, textRange2.top, textRange2.weight), contentProperties2.title, contentProperties2.labels);
            case 16:
                Object acc4 = (Object) source;
                Node element6 = (Node) element;
                if (element6 instanceof Wrapper) {
                    Integer count = acc4 instanceof Integer ? (Integer) acc4 : null;
                    int inCount = count != null ? count : 1;
                    // Finds `Wrapper` elements. Starting from 0, the first `Wrapper` replaces the
                    // count with itself. A later one finds a non-Integer, takes it as 1 and gives
                    // 2, then 3, and so on. The result is the single `Wrapper` when there is one,
                    // the count when there are several, and the start value when there are none.
                    acc4 = inCount == 0 ? element6 : Integer.valueOf(inCount + 1);
                }
                return acc4;
            case 17:
                Wrapper elem1 = (Wrapper) source;
                Node elem22 = (Node) element;
                // Keeps the first non-null `Wrapper`: an existing result wins; otherwise the
                // element is taken only if it is a `Wrapper`, else null.
                if (elem1 != null) {
                    elem22 = elem1;
                } else if (!(elem22 instanceof Wrapper)) {
                    elem22 = null;
                }
                return (Wrapper) elem22;
            default:
                Accumulator acc5 = (Accumulator) source;
                Node element7 = (Node) element;
                if (element7 instanceof Wrapper) {
                    Wrapper elem0 = (Wrapper) element7;
                    ThreadLocal threadLocal = elem0.threadLocal;
                    Object previous = threadLocal.get();
                    // Puts the wrapper's value into its `ThreadLocal` and keeps the replaced value
                    // in `values` at the same index as the wrapper in `wrappers`. Both arrays must
                    // have room for every `Wrapper` folded, or the indexing throws
                    // `ArrayIndexOutOfBoundsException`.
                    threadLocal.set(elem0.value);
                    Object[] values = acc5.values;
                    int index = acc5.index;
                    values[index] = previous;
                    Wrapper[] wrappers = acc5.wrappers;
                    acc5.index = index + 1;
                    wrappers[index] = elem0;
                }
                return acc5;
        }
    }
}
