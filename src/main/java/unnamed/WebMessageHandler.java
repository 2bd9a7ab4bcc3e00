/*
 * Runs one of several small callbacks, chosen by an integer kind, each reading its target from a
 * shared payload. Kind 0 passes a throwable to a one-argument function. Kind 2 releases a mutex,
 * kind 3 sends a locate-workspace-card message to a note editor host, and any other kind cancels a
 * handle. Kind 1 is the main path: a string posted from a web page is checked against the
 * session's origin and embed URL, parsed into a typed event, and applied to the session, the
 * viewer adapter and the hosting PDF fragment. Every handled branch returns the unit value after
 * its side effects.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function1;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.sync.Mutex;

import ai.brironex.MainActivity;
import ai.brironex.R;
import ai.brironex.ui.web.WebViewActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kind is fixed at construction and decides how the payload and the three invoke arguments are
 * cast, so a kind paired with a payload of the wrong type fails with ClassCastException inside
 * invoke.
 */
public final class WebMessageHandler implements Function3 {
    public final int kind;
    public final Object payload;

    /**
     * No check ties the payload to the kind here; the caller must pass a payload whose type
     * matches the branch that the kind selects in invoke.
     */
    public WebMessageHandler(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Fixes kind 2 so that invoke releases the given mutex; the completion argument is not stored.
     */
    public WebMessageHandler(Mutex mutex, kotlin.coroutines.Continuation completion) {
        this.kind = 2;
        this.payload = mutex;
    }

    /**
     * The arguments mean different things per kind: for kind 1 they are the message text, a
     * main-frame flag and the source URL; for kind 3 they are a key, a desktop id and a
     * return-to-queue flag; kind 0 uses only the first, and the other kinds use none.
     */
    @Override public final Object invoke(Object first, Object second, Object third) {
        int kind = this.kind;
        kotlin.Unit unitValue = Unit.INSTANCE;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                ((Function1) payload).invoke((Throwable) first);
                return unitValue;
            case 1:
                String data = (String) first;
                boolean isMainFrame = ((Boolean) second).booleanValue();
                String source = (String) third;
                // These calls fail fast with NullPointerException on a null message or source,
                // before any session state is read.
                data.getClass();
                source.getClass();
                BridgeSession session = ((BridgeSession) payload);
                String pageUrl = session.pageUrl;
                AuthRequiredMessage authRequiredMessage = AuthRequiredMessage.INSTANCE;
                ReadyMessage readyMessage = ReadyMessage.INSTANCE;
                ViewerAdapter viewerAdapter = session.adapter;
                boolean released = session.released;
                // A released session ignores every further message, and messages from child frames
                // are always dropped.
                if (!released && isMainFrame) {
                    EmbedUrlUtils embedUrlUtils = EmbedUrlUtils.INSTANCE;
                    String origin = EmbedUrlUtils.getOrigin(source);
                    // A message is accepted only when the sender's origin equals the expected
                    // origin and the WebView still shows the same embed view as the session's
                    // embed URL, so a page that has navigated away cannot drive the session.
                    if (ObjectUtils.equal(origin, session.expectedOrigin) && EmbedUrlUtils.isSameEmbedView(((WebView) session.holder.view).getUrl(), session.embedUrl)) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(data);
                        } catch (Exception e) {
                            // a message that is not JSON is ignored
                        }
                        // only messages on the embed channel are understood
                        Object event = null;
                        if (json != null && ObjectUtils.equal(json.opt("channel"), "coremio-embed")) {
                            // opt returns null for a missing key, so a missing channel or an
                            // unknown type leaves event null and the message is dropped.
                            Object type = json.opt("type");
                            if (ObjectUtils.equal(type, "ready")) {
                                event = readyMessage;
                            } else if (ObjectUtils.equal(type, "auth-required")) {
                                event = authRequiredMessage;
                            } else if (ObjectUtils.equal(type, "state")) {
                                Object titleValue = json.opt("title");
                                // A missing or non-string title leaves event null, so the state
                                // message is ignored rather than applied with no title.
                                String title = titleValue instanceof String ? (String) titleValue : null;
                                if (title != null) {
                                    event = new ScreenState(title);
                                }
                            } else if (ObjectUtils.equal(type, "flushed")) {
                                Object requestIdValue = json.opt("requestId");
                                String requestId = requestIdValue instanceof String ? (String) requestIdValue : null;
                                if (requestId != null) {
                                    // ok counts as true only when it is the JSON boolean true; a
                                    // string "true" or the number 1 both give false.
                                    event = new FlushedMessage(requestId, ObjectUtils.equal(json.opt("ok"), Boolean.TRUE));
                                }
                            } else if (ObjectUtils.equal(type, "open")) {
                                Object pathValue = json.opt("path");
                                String path = pathValue instanceof String ? (String) pathValue : null;
                                if (path != null) {
                                    Object targetValue = json.opt("target");
                                    String target = targetValue instanceof String ? (String) targetValue : null;
                                    // A missing target becomes empty, which never matches the
                                    // browser branch, so such links go to the main activity or the
                                    // in-app web view.
                                    if (target == null) {
                                        target = "";
                                    }
                                    event = new OpenMessage(path, target);
                                }
                            } else if (ObjectUtils.equal(type, "pdf-source")) {
                                Object itemIdValue = json.opt("itemId");
                                String itemId = itemIdValue instanceof String ? (String) itemIdValue : null;
                                // Both itemId and name must be non-empty strings, or no event is
                                // built.
                                if (itemId != null && itemId.length() > 0) {
                                    Object nameValue = json.opt("name");
                                    String name = nameValue instanceof String ? (String) nameValue : null;
                                    if (name != null && name.length() > 0) {
                                        Object versionValue = json.opt("version");
                                        Number version = versionValue instanceof Number ? (Number) versionValue : null;
                                        // only whole numbers are accepted as a version
                                        if (version != null && !(version instanceof Integer) && !(version instanceof Long)) {
                                            version = null;
                                        }
                                        if (version != null) {
                                            long longValue = version.longValue();
                                            // The range 1 to Integer.MAX_VALUE keeps the int cast
                                            // lossless: 7 gives version 7, while 0, a negative
                                            // value or 3000000000 drops the message.
                                            if (1 <= longValue && longValue <= Integer.MAX_VALUE) {
                                                event = new PdfSourceMessage((int) longValue, itemId, name);
                                            }
                                        }
                                    }
                                }
                            } else if (ObjectUtils.equal(type, "file-actions")) {
                                Object itemIdValue = json.opt("itemId");
                                String itemId = itemIdValue instanceof String ? (String) itemIdValue : null;
                                if (itemId != null) {
                                    Object actionsValue = json.opt("actions");
                                    JSONArray actionsArray = actionsValue instanceof JSONArray ? (JSONArray) actionsValue : null;
                                    if (actionsArray != null) {
                                        IntRange indices = MathUtils.rangeTo(0, actionsArray.length());
                                        ArrayList actions = new ArrayList();
                                        Iterator it = indices.iterator();
                                        while (((IntIterator) it).hasNext()) {
                                            // Each array slot is read by index, and a slot that is
                                            // not a JSON object yields no item.
                                            Object entryValue = actionsArray.opt(((IntIterator) it).nextInt());
                                            JSONObject entry = entryValue instanceof JSONObject ? (JSONObject) entryValue : null;
                                            ActionItem actionItem = null;
                                            if (entry != null) {
                                                Object idValue = entry.opt("id");
                                                String id = idValue instanceof String ? (String) idValue : null;
                                                // Linear search over every FileAction for the one
                                                // whose id equals the entry's id; a missing or
                                                // unknown id leaves match null and the entry is
                                                // dropped.
                                                Iterator candidates = FileActionType.ALL.iterator();
                                                Object match;
                                                do {
                                                    Iterator enumIterator = candidates;
                                                    if (!enumIterator.hasNext()) {
                                                        match = null;
                                                        break;
                                                    }
                                                    match = enumIterator.next();
                                                } while (!((FileActionType) match).id.equals(id));
                                                FileActionType fileAction = (FileActionType) match;
                                                if (fileAction != null) {
                                                    Object titleValue = entry.opt("title");
                                                    String title = titleValue instanceof String ? (String) titleValue : null;
                                                    // An entry also needs a non-empty title. Bad entries
                                                    // are skipped one by one without rejecting the
                                                    // message, so an array of only bad entries still
                                                    // yields an empty action list.
                                                    if (title != null && title.length() > 0) {
                                                        actionItem = new ActionItem(fileAction, title);
                                                    }
                                                }
                                            }
                                            if (actionItem != null) {
                                                actions.add(actionItem);
                                            }
                                        }
                                        Object copiedValue = json.opt("copiedMessage");
                                        String copiedMessage = copiedValue instanceof String ? (String) copiedValue : null;
                                        // A missing copied message becomes an empty string.
                                        if (copiedMessage == null) {
                                            copiedMessage = "";
                                        }
                                        event = new FileActionsMessage(itemId, actions, copiedMessage);
                                    }
                                }
                            }
                        }
                        if (event != null) {
                            // Ready and auth-required are singletons matched with equals; the
                            // other events are matched by their type.
                            if (event.equals(readyMessage)) {
                                session.onReady();
                            } else if (event instanceof ScreenState) {
                                session.titlePending = false;
                                String title = ((ScreenState) event).title;
                                // An empty title falls back to a fixed default string before it is
                                // shown.
                                if (title.length() == 0) {
                                    title = "coremio";
                                }
                                ToolbarViews toolbarViews = ((DesktopPdfFragment) viewerAdapter.target).binding;
                                // The toolbar may not exist yet, in which case the title is not
                                // shown but the session is still refreshed.
                                if (toolbarViews != null) {
                                    ((TextView) toolbarViews.titleView).setText(title);
                                }
                                session.refresh();
                            } else if (event instanceof FlushedMessage) {
                                FlushedMessage flushedMessage = (FlushedMessage) event;
                                String requestId = flushedMessage.requestId;
                                BridgeSession.FlushRequest taggedHelper = session.helper;
                                // A flush acknowledgement counts only when its request id matches
                                // the secondary value of the session's current helper; with no
                                // helper, no id matches and the message is ignored.
                                if (requestId.equals(taggedHelper == null ? null : taggedHelper.secondary)) {
                                    session.onFlushed(flushedMessage.ok);
                                }
                            } else if (event.equals(authRequiredMessage)) {
                                // The session is marked as needing reauthentication and refreshed
                                // before reauthentication starts.
                                session.authEvent = AuthEvent.REAUTH;
                                session.refresh();
                                session.reauthenticate();
                            } else if (event instanceof OpenMessage) {
                                OpenMessage openMessage = (OpenMessage) event;
                                String path = openMessage.path;
                                String target = openMessage.target;
                                // Links open only while the adapter reports that it is on the
                                // current page.
                                if (viewerAdapter.isOnCurrentPage()) {
                                    DesktopPdfFragment desktopPdfFragment = (DesktopPdfFragment) viewerAdapter.target;
                                    EmbedUrlUtils embedUrlUtils2 = EmbedUrlUtils.INSTANCE;
                                    // The path is resolved against the page URL; a path that
                                    // cannot be resolved gives null and nothing opens.
                                    ResolvedLink resolveLink = EmbedUrlUtils.resolveLink(path, pageUrl);
                                    if (resolveLink != null) {
                                        boolean coremio = resolveLink.coremio;
                                        String url = resolveLink.url;
                                        AppLog.DEFAULT.d("coremio_link_opened coremio=" + coremio + " target=" + target);
                                        // The branches are tried in order: external links go to a
                                        // SENDTO intent, then an explicit browser target, then
                                        // links flagged by the resolver go to the main activity,
                                        // and everything else opens in the in-app WebView
                                        // activity.
                                        if (resolveLink.external) {
                                            url.getClass();
                                            Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                                            try {
                                                desktopPdfFragment.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                FragmentActivity activity = desktopPdfFragment.getActivity();
                                                if (activity != null) {
                                                    PopupWindow popupWindow = ToastUtils.currentToast;
                                                    String string = desktopPdfFragment.getString(R.string.error_no_email_app);
                                                    string.getClass();
                                                    ToastUtils.showErrorToast(activity, string);
                                                }
                                            }
                                        } else if (target.equals("browser")) {
                                            url.getClass();
                                            // The BROWSABLE category limits the match to
                                            // activities that can be opened from a link.
                                            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(url)).addCategory("android.intent.category.BROWSABLE");
                                            intent2.getClass();
                                            try {
                                                desktopPdfFragment.startActivity(intent2);
                                            } catch (ActivityNotFoundException e) {
                                                FragmentActivity activity2 = desktopPdfFragment.getActivity();
                                                if (activity2 != null) {
                                                    PopupWindow popupWindow2 = ToastUtils.currentToast;
                                                    String string2 = desktopPdfFragment.getString(R.string.error_no_browser);
                                                    string2.getClass();
                                                    ToastUtils.showErrorToast(activity2, string2);
                                                }
                                            }
                                        } else if (coremio) {
                                            url.getClass();
                                            FragmentActivity activity3 = desktopPdfFragment.getActivity();
                                            // Only a MainActivity host can open these links; with
                                            // any other host, or no host, the link is dropped
                                            // without notice.
                                            MainActivity mainActivity = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                                            if (mainActivity != null) {
                                                mainActivity.openCoremio(url);
                                            }
                                        } else {
                                            url.getClass();
                                            Context requireContext = desktopPdfFragment.requireContext();
                                            // The URL is passed as an extra to the app's own
                                            // WebView screen.
                                            Intent intent3 = new Intent(requireContext, WebViewActivity.class);
                                            intent3.putExtra("extra_url", url);
                                            desktopPdfFragment.startActivity(intent3);
                                        }
                                    }
                                }
                            } else if (event instanceof PdfSourceMessage) {
                                PdfSourceMessage pdfSourceMessage = (PdfSourceMessage) event;
                                String itemId = pdfSourceMessage.itemId;
                                EmbedUrlUtils embedUrlUtils3 = EmbedUrlUtils.INSTANCE;
                                // PDF source messages apply only when the page URL is an item page
                                // with the same item id, so a message about another item is
                                // ignored.
                                if (EmbedUrlUtils.isItemUrl(pageUrl) && ObjectUtils.equal(EmbedUrlUtils.getItemId(pageUrl), itemId)) {
                                    kotlin.jvm.functions.Function4 pdfFetcher = session.fetcher;
                                    // A download starts only when there is a fetcher, the session
                                    // is attached and not hidden, and no download job is stored,
                                    // so repeated messages start at most one job at a time.
                                    if (pdfFetcher != null && session.attached && session.downloadJob == null && !session.hidden) {
                                        EmbedUrlUtils embedUrlUtils4 = EmbedUrlUtils.INSTANCE;
                                        int version = pdfSourceMessage.version;
                                        String buildItemApiUrl = EmbedUrlUtils.buildItemApiUrl(pageUrl, itemId);
                                        String downloadUrl = null;
                                        if (buildItemApiUrl != null) {
                                            // With an item API URL U and version 3, the download
                                            // URL is U/download?version=3; if no API URL can be
                                            // built, nothing is fetched.
                                            downloadUrl = buildItemApiUrl + "/download?version=" + version;
                                        }
                                        if (downloadUrl != null) {
                                            Job job = CoroutineLauncher.launch(session.scope, null, null, new PdfPreviewLoader(session, downloadUrl, pdfFetcher, pdfSourceMessage, null), 3);
                                            // The job is stored only while it is still active,
                                            // because a non-null downloadJob blocks every later
                                            // download.
                                            if (job.isActive()) {
                                                session.downloadJob = job;
                                            }
                                        }
                                    }
                                }
                            } else if (event instanceof FileActionsMessage) {
                                FileActionsMessage fileActionsMessage = (FileActionsMessage) event;
                                String itemId = fileActionsMessage.itemId;
                                EmbedUrlUtils embedUrlUtils5 = EmbedUrlUtils.INSTANCE;
                                // As with PDF sources, the file list is taken only when it is for
                                // the item shown on the current page.
                                if (EmbedUrlUtils.isItemUrl(pageUrl) && ObjectUtils.equal(EmbedUrlUtils.getItemId(pageUrl), itemId)) {
                                    ArrayList actions = fileActionsMessage.actions;
                                    session.files = actions;
                                    session.copiedMessage = fileActionsMessage.copiedMessage;
                                    // While files are awaited, an empty list only sets
                                    // awaitingEmpty. A later non-empty list then ends the wait and
                                    // shows the viewer again if it was hidden.
                                    if (session.awaitingFiles && actions.isEmpty()) {
                                        session.awaitingEmpty = true;
                                    } else if (session.awaitingFiles && session.awaitingEmpty) {
                                        session.awaitingFiles = false;
                                        session.awaitingEmpty = false;
                                        if (session.hidden) {
                                            viewerAdapter.setVisible(true);
                                        }
                                    }
                                    // The list goes to both the adapter and the fragment, and the
                                    // fragment's load state is recomputed from its own current
                                    // values so that it reflects the new items.
                                    viewerAdapter.setFiles(actions);
                                    DesktopPdfFragment desktopPdfFragment2 = (DesktopPdfFragment) viewerAdapter.target;
                                    desktopPdfFragment2.pdfItems = actions;
                                    desktopPdfFragment2.updateLoadState(desktopPdfFragment2.interactive, desktopPdfFragment2.loadState);
                                    session.refresh();
                                }
                            } else {
                                // Every event type is handled above; if unreachable returns,
                                // invoke returns null instead of the unit value.
                                Errors.unreachable();
                                unitValue = null;
                            }
                        }
                    }
                }
                return unitValue;
            case 2:
                Mutex mutex = (Mutex) payload;
                // The unlock passes a null owner.
                mutex.unlock(null);
                return unitValue;
            case 3:
                // Locating a workspace card in the page is NoteEditorHost.CardLocator.deliver.
                ((NoteEditorHost.CardLocator) payload).deliver((String) first, (String) second, ((Boolean) third).booleanValue());
                return unitValue;
            // Any kind outside 0 to 3 treats the payload as a cancellable handle.
            default:
                ((android.os.CancellationSignal) payload).cancel();
                return unitValue;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception propagates
        // as it is; the return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
