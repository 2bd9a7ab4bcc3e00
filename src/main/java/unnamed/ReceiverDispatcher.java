/*
 * Single-argument function whose behaviour is chosen by mode. Each branch casts the stored
 * receiver and the argument to the types that branch expects, then forwards to them. Most branches
 * return Unit.INSTANCE, while modes 6 to 10, 12 and the default return the value they
 * compute. If the receiver or argument has the wrong type for the mode, a ClassCastException is
 * thrown. Any throwable, including checked JSON exceptions, leaves unchanged through
 * rethrowUnchecked.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuationImpl;

import ai.brironex.MainActivity;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.content.Context;
import android.os.Build;
import android.speech.SpeechRecognizer;

import androidx.pdf.view.PdfView;
import androidx.pdf.view.annotation.colorpalette.model.PaletteItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.Continuation;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReceiverDispatcher extends FunctionReferenceBase implements UnaryFunction {
    /**
     * Selects the switch branch. Values 0 to 15 have their own cases, and any other value takes
     * the default branch.
     */
    public final int mode;

    public ReceiverDispatcher(int arity, Object obj, Class cls, String str, String str2, int flags, int mode) {
        super(arity, obj, cls, str, str2, flags);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    // Palette tap. The callback fires even when the tapped row is already
                    // selected, and the selection changes only for a different row. For example,
                    // with row 2 selected, tapping 5 reports (5, item), sets selectedPosition to
                    // 5, and redraws rows 2 and 5 with the "SelectionUpdated" payload. Tapping 5
                    // again only reports.
                    int position = ((Number) obj).intValue();
                    PaletteAdapter paletteAdapter = (PaletteAdapter) this.receiver;
                    PaletteItem item = (PaletteItem) paletteAdapter.holder.items.get(position);
                    OnSelectionChanged onSelected = paletteAdapter.onSelected;
                    Integer boxedPosition = position;
                    // Dereferences the item so that a null entry fails here, before the callback
                    // runs.
                    item.getClass();
                    onSelected.invoke(boxedPosition, item);
                    int selectedPosition = paletteAdapter.selectedPosition;
                    if (position != selectedPosition) {
                        paletteAdapter.selectedPosition = position;
                        // A value of -1 means nothing was selected before, so there is no old row
                        // to redraw.
                        if (selectedPosition != -1) {
                            paletteAdapter.notifyItemChanged(selectedPosition, "SelectionUpdated");
                        }
                        paletteAdapter.notifyItemChanged(paletteAdapter.selectedPosition, "SelectionUpdated");
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    ((Set) obj).getClass();
                    SynchronizedSet synchronizedSet = (SynchronizedSet) this.receiver;
                    ReentrantLock lock = synchronizedSet.lock;
                    lock.lock();
                    Iterable snapshot;
                    try {
                        // Copies the observers while holding the lock, so the iteration below runs
                        // on a snapshot and outside the lock.
                        snapshot = CollectionUtils.toList(synchronizedSet.map.values());
                    } finally {
                        lock.unlock();
                    }
                    Iterator iterator = snapshot.iterator();
                    if (iterator.hasNext()) {
                        ((RegisteredObserver) iterator.next()).getClass();
                        throw null;
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    // Passes the throwable to the receiver's cancelWith.
                    Throwable cause = (Throwable) obj;
                    ((CancellableSupertype) this.receiver).cancelWith(cause);
                    return Unit.INSTANCE;
                }
                case 3: {
                    // Modes 3 and 4 do the same thing: they forward the boolean to
                    // showRecordingHighlightsAvailability.
                    boolean z01 = ((Boolean) obj).booleanValue();
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    mainActivity.showRecordingHighlightsAvailability(z01);
                    return Unit.INSTANCE;
                }
                case 4: {
                    boolean z02 = ((Boolean) obj).booleanValue();
                    MainActivity mainActivity = (MainActivity) this.receiver;
                    mainActivity.showRecordingHighlightsAvailability(z02);
                    return Unit.INSTANCE;
                }
                // Case 5 (a hub event of the mobile connection socket) is ChatHub.forwardMobileEvent.
                case 6: {
                    int position = ((Number) obj).intValue();
                    // Returns the element at that index. An out-of-range index or a non-object
                    // element raises JSONException, which is rethrown unchanged.
                    JSONObject jSONObject = ((JSONArray) this.receiver).getJSONObject(position);
                    return jSONObject;
                }
                case 7: {
                    Continuation continuation = (Continuation) obj;
                    KnowledgeWebPage page = (KnowledgeWebPage) this.receiver;
                    Object pdfRequest = null;
                    // A page that is closing or released returns null without running any script.
                    // Otherwise the callback from evaluateJavascript is wired to the task, and the
                    // task's getResult() value is returned.
                    if (!page.isClosing() && !page.released) {
                        CancellableContinuationImpl task = new CancellableContinuationImpl(ResultUtils.intercepted(continuation), 1);
                        task.initCancellability();
                        page.getWebView()
                                .evaluateJavascript("window.brironexKnowledgePDFRequest?.() ?? null", new ValueCallbackBridge(task, 1));
                        pdfRequest = task.getResult();
                    }
                    return pdfRequest;
                }
                case 8: {
                    int index = ((Number) obj).intValue();
                    // Modes 8 and 9 ignore the receiver and pass the index to static
                    // DocumentScanner calls.
                    return DocumentScanner.selectPage(index);
                }
                case 9: {
                    int position2 = ((Number) obj).intValue();
                    return DocumentScanner.removePage(position2);
                }
                case 10: {
                    PagePoint point = (PagePoint) obj;
                    PdfView pdfView = (PdfView) this.receiver;
                    return pdfView.o(point, true);
                }
                case 11: {
                    JSONObject payload = (JSONObject) obj;
                    RecordingFinish dialog = (RecordingFinish) this.receiver;
                    // Messages are ignored once the web view is gone, the dialog has been
                    // dismissed, or a choice has been recorded.
                    if (dialog.webView == null || dialog.dismissed || dialog.choice != null) {
                        return Unit.INSTANCE;
                    }
                    String action = payload.optString("action");
                    if (action == null) {
                        return Unit.INSTANCE;
                    }
                    switch (action) {
                        case "finish": {
                            // "finish" has no effect until a "ready" message has arrived.
                            if (!dialog.ready) {
                                break;
                            }
                            RecordingChoice match = null;
                            // Linear search for the entry whose code equals the payload's
                            // "choice". An unknown code only logs a warning.
                            Iterator iterator = RecordingChoice.ENTRIES.iterator();
                            while (iterator.hasNext()) {
                                RecordingChoice candidate = (RecordingChoice) iterator.next();
                                if (candidate.code.equals(payload.optString("choice"))) {
                                    match = candidate;
                                    break;
                                }
                            }
                            if (match == null) {
                                AppLog.INSTANCE.warn("Unknown recording finish choice");
                                break;
                            }
                            // Checked again so that the choice is set and the dialog dismissed at
                            // most once.
                            if (!dialog.dismissed && dialog.choice == null) {
                                dialog.choice = match;
                                dialog.dismiss();
                            }
                            break;
                        }
                        case "resize": {
                            int height = payload.optInt("height");
                            if (height > 0) {
                                // Heights of zero or below are ignored. Anything above 600 is
                                // capped at 600 before clampHeight runs, so 900 becomes 600 while
                                // 300 stays 300, and the insets are then reapplied.
                                dialog.requestedHeight = dialog.clampHeight(height <= 600 ? height : 600);
                                ContainerSheetDialog.applyInsets(dialog);
                            }
                            break;
                        }
                        case "close":
                            // Closing records SKIP, but only after "ready" and only if no choice
                            // exists yet.
                            if (dialog.ready && !dialog.dismissed && dialog.choice == null) {
                                dialog.choice = RecordingChoice.SKIP;
                                dialog.dismiss();
                            }
                            break;
                        case "ready":
                            dialog.ready = true;
                            break;
                        default:
                            break;
                    }
                    return Unit.INSTANCE;
                }
                case 12: {
                    File file = (File) obj;
                    file.getClass();
                    return AudioFileChecker.isReadableAudio(file);
                }
                case 13: {
                    JSONObject payload = (JSONObject) obj;

                    RecordingSetupDialog dialog = (RecordingSetupDialog) this.receiver;
                    RecordingSetupState stateHolder = dialog.stateHolder;
                    // A locked or dismissed dialog ignores every further message.
                    if (dialog.locked || dialog.dismissed) {
                        return Unit.INSTANCE;
                    }
                    String action = payload.optString("action");
                    if (action == null) {
                        return Unit.INSTANCE;
                    }

                    switch (action) {
                        // "select" and "start" both go on to the validation below. The other
                        // actions finish inside this switch, and unknown actions return.
                        case "select":
                            break;
                        case "close":
                            dialog.locked = true;
                            dialog.dismiss();
                            return Unit.INSTANCE;
                        case "ready": {
                            // "ready" marks a pending send and reapplies any language already
                            // selected.
                            dialog.pendingSend = true;
                            TranscriptLanguage language1 = dialog.selectedLanguage;
                            if (language1 != null) {
                                dialog.setLanguage(language1);
                            }
                            return Unit.INSTANCE;
                        }
                        case "resize": {
                            int height = payload.optInt("height");
                            // Unlike the finish dialog, heights are clamped to between 200 and
                            // 600, so 0 becomes 200 and 900 becomes 600.
                            int nextHeight = RangeUtils.clamp(height, 200, 600);
                            dialog.requestedHeight = dialog.clampHeight(nextHeight);
                            ContainerSheetDialog.applyInsets(dialog);
                            return Unit.INSTANCE;
                        }
                        case "start":
                            break;
                        default:
                            return Unit.INSTANCE;
                    }

                    // The language code must be known, the mode name must be known, and the mode
                    // must be supported. If any check fails, the method returns without a
                    // response.
                    String languageCode = payload.optString("language");
                    TranscriptLanguage language = LanguageCodes.findSessionTypeByCode(languageCode);
                    if (language == null) {
                        return Unit.INSTANCE;
                    }

                    String modeCode = payload.optString("mode");
                    RecordingMode mode = RecoveryDialogs.findByName(modeCode);
                    if (mode == null) {
                        return Unit.INSTANCE;
                    }
                    boolean supportedMode = stateHolder.isModeAvailable(mode);
                    if (!supportedMode) {
                        return Unit.INSTANCE;
                    }

                    // The action is read again to separate "start" from "select".
                    action = payload.optString("action");
                    if (ObjectUtils.areEqual(action, "start")) {
                        // Start locks the dialog so later messages are ignored, and stores the
                        // language in the state.
                        dialog.locked = true;
                        stateHolder.languageSelected = true;
                        stateHolder.language = language;
                        // The mode is stored only while the callback has not yet fired.
                        if (!stateHolder.modeLocked && stateHolder.isModeAvailable(mode)) {
                            stateHolder.mode = mode;
                        }
                        dialog.dismiss();
                        // The selection callback fires only once.
                        if (!stateHolder.modeLocked) {
                            stateHolder.modeLocked = true;
                            CaptureOptions result = new CaptureOptions(stateHolder.language, stateHolder.mode);
                            stateHolder.onConfirm.invoke(result);
                        }
                    } else {
                        String str;
                        // Select replies with a hint chosen by mode ordinal. Ordinal 0 picks one
                        // of two strings depending on whether on-device recognition is available,
                        // which is checked only on API 33 and above for languages other than
                        // OTHER, and any throwable counts as unavailable. Ordinal 1 uses a fixed
                        // string, ordinal 2 sends empty text, and any other ordinal is reported
                        // and returns null.
                        int i = mode.ordinal();
                        if (i == 0) {
                            Context context = dialog.getContext();
                            boolean onDeviceAvailable = false;
                            if (language != TranscriptLanguage.OTHER && Build.VERSION.SDK_INT >= 33) {
                                try {
                                    onDeviceAvailable = SpeechRecognizer.isOnDeviceRecognitionAvailable(context);
                                } catch (Throwable e) {
                                    onDeviceAvailable = false;
                                }
                            }
                            str = context.getString(onDeviceAvailable ? 2131755807 : 2131755806);
                        } else if (i == 1) {
                            str = dialog.getContext().getString(2131755676);
                        } else if (i == 2) {
                            str = "";
                        } else {
                            Logger2.reportUnexpected();
                            return null;
                        }
                        JSONObject response = new JSONObject().put("language", language.code).put("mode", mode.code).put("text", str);
                        String jSONObject = response.toString();
                        // The event name is "recording-setup-hint", and its payload echoes the
                        // language code and mode code with the hint text.
                        dialog.webView.dispatch("recording-setup-".concat("hint"), jSONObject);
                    }
                    return Unit.INSTANCE;
                }
                case 14: {
                    // Modes 14 and 15 do the same thing: they forward the boolean to showLoading.
                    boolean z1 = ((Boolean) obj).booleanValue();
                    ((ScanQRCodeActivity) this.receiver).showLoading(z1);
                    return Unit.INSTANCE;
                }
                case 15: {
                    boolean z2 = ((Boolean) obj).booleanValue();
                    ((ScanQRCodeActivity) this.receiver).showLoading(z2);
                    return Unit.INSTANCE;
                }
                default: {
                    // Runs a ReleaseFanOutLambda over the endpoints through collectSuspend, using
                    // the given continuation.
                    Continuation continuation = (Continuation) obj;
                    ReleaseEndpoints endpoints = (ReleaseEndpoints) this.receiver;
                    return AndroidUtils.collectSuspend(new ReleaseFanOutLambda(endpoints, null), continuation);
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, and the cast is unchecked because of
        // erasure, so a checked throwable passes through as it is. The return type only lets
        // callers write "throw", since the method never returns.
        throw (T) thrown;
    }
}
