/*
 * A single callback type that carries three untyped slots and an int kind; invoke switches on
 * kind, casts the slots to the types that branch expects and runs it. Branches cover chat hub
 * listeners and commands, exporting a file to a chosen uri, activity and bridge checks, dialog
 * actions, PDF page jumps, starting a recording and a confirmation gate. Most branches return
 * x63.a, the check branches return a Boolean, one returns an opened InputStream, and some pass on
 * a delegate's result. Any Throwable, checked or not, leaves invoke unchanged through sneakyThrow.
 */
package unnamed;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;

import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.JobKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import ai.brironex.MainActivity;
import ai.brironex.service.RecordingService;
import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.content.Context;
import android.net.Uri;
import android.widget.EditText;

import androidx.pdf.view.PdfView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/** Zero-argument callback whose behaviour is selected by {@link #kind}. */
public final class ActionDispatcher implements Function0 {
    /**
     * Values 0 to 16 each have a branch, and any other value runs the confirmation gate branch
     * under default.
     */
    public final int kind;
    /**
     * The slots are plain Objects, so a slot holding the wrong type for kind fails with
     * ClassCastException only when invoke runs, not at construction.
     */
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Fixes kind at 10: the condition goes to first, the desktop id to third and the bridge to
     * second.
     */
    public ActionDispatcher(NativeBridge bridge, String desktopId, Function0 condition) {
        kind = 10;
        first = condition;
        third = desktopId;
        second = bridge;
    }

    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            boolean falseValue = false;
            switch (kind) {
                // Cases 0 and 1 (the chat hub listener and cancel) are ChatHubTask's; case 2 (resume) is
                // ChatHub.resumeSession.
                case 3:
                    {
                        FileExporter exporter = (FileExporter) first;
                        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) exporter.activity;
                        ExportSource source = (ExportSource) second;
                        Uri uri = (Uri) third;
                        Object result;
                        // Copies the source file into the chosen uri; a failure ends up as an sl2 result
                        copied: {
                            // This is a hand-written try-with-resources. An error opening the
                            // output goes straight to error. An error opening, copying from or
                            // closing the input becomes inputError, after which output is handed
                            // to d63.m together with it. Only when both streams close does result
                            // become the byte count.
                            Throwable error;
                            failed: {
                                OutputStream output;
                                try {
                                    output = activity.getContentResolver().openOutputStream(uri);
                                    // getClass throws NullPointerException when openOutputStream
                                    // returns null, so a null stream is recorded as a failure like
                                    // any other.
                                    output.getClass();
                                } catch (Throwable t) {
                                    error = t;
                                    break failed;
                                }
                                Throwable inputError;
                                inputFailed: {
                                    FileInputStream input;
                                    try {
                                        input = new FileInputStream(source.file);
                                    } catch (Throwable t) {
                                        inputError = t;
                                        break inputFailed;
                                    }
                                    long copiedBytes;
                                    try {
                                        copiedBytes = CommonUtils.copyStream(input, output);
                                    } catch (Throwable t) {
                                        try {
                                            throw t;
                                        } catch (Throwable rethrown) {
                                            try {
                                                // The copy error is handed to d63.m with input and
                                                // then rethrown, so either it or whatever d63.m
                                                // throws reaches inputError.
                                                CloseableKt.closeFinally(input, t);
                                                throw rethrown;
                                            } catch (Throwable closeError) {
                                                inputError = closeError;
                                                break inputFailed;
                                            }
                                        }
                                    }
                                    try {
                                        input.close();
                                    } catch (Throwable t) {
                                        inputError = t;
                                        break inputFailed;
                                    }
                                    try {
                                        output.close();
                                        result = copiedBytes;
                                        break copied;
                                    } catch (Throwable t) {
                                        error = t;
                                        break failed;
                                    }
                                }
                                try {
                                    throw inputError;
                                } catch (Throwable t) {
                                    try {
                                        CloseableKt.closeFinally(output, inputError);
                                        throw t;
                                    } catch (Throwable closeError) {
                                        error = closeError;
                                    }
                                }
                            }
                            result = new kotlin.Result.Failure(error);
                        }
                        // The source is released and the result posted to the UI thread whether
                        // the copy worked or not; only the succeeded flag differs.
                        boolean succeeded = !(result instanceof kotlin.Result.Failure);
                        source.release();
                        activity.runOnUiThread(new ExportResultTask(succeeded, exporter));
                        return Unit.INSTANCE;
                    }
                case 4:
                    return MainActivity.handleTextPair((MainActivity) first, (String) second, (String) third);
                case 5:
                    return MainActivity.handlePayload((MainActivity) first, (String) second, (ActivityPayload) third);
                case 6:
                    {
                        CoroutineContext scope = (CoroutineContext) first;
                        MainActivity activity = (MainActivity) second;
                        String auid = (String) third;
                        // Returns true only when ii.z(scope) holds and j11.a matches the
                        // activity's current auid against auid; otherwise it returns the boxed
                        // false.
                        return JobKt.isActive(scope) && Intrinsics.areEqual(activity.currentAuid(), auid) ? true : falseValue;
                    }
                case 7:
                    {
                        Ref.ObjectRef dialogRef = (Ref.ObjectRef) first;
                        BaseDialog dialog = (ActionDialog) second;
                        DialogAction action = (DialogAction) third;
                        // Runs only if dialogRef.element still points at this dialog, so a callback for
                        // a dialog that has since been replaced does nothing. The dialog is
                        // dismissed before the action runs.
                        if (dialogRef.element == dialog) {
                            dialog.dismiss();
                            action.invoke();
                        }
                        return Unit.INSTANCE;
                    }
                case 8:
                    {
                        ScanQRCodeActivity activity = (ScanQRCodeActivity) first;
                        ScanResult scanResult = (ScanResult) second;
                        OpenCallback callback = (OpenCallback) third;
                        LinkOpener.open(activity, scanResult.getContent(), null, null, callback, 60);
                        return Unit.INSTANCE;
                    }
                case 9:
                    {
                        // Here the bridge comes from second and the string from first, so the
                        // slots must be filled in that order at construction.
                        NativeBridge bridge = (NativeBridge) second;
                        String value = (String) first;
                        return NativeBridge.handleRequest(bridge, (BridgeRequest) third, value);
                    }
                case 10:
                    {
                        Function0 condition = (Function0) first;
                        String desktopId = (String) third;
                        NativeBridge bridge = (NativeBridge) second;
                        // The condition runs first and must return a Boolean. When it is false,
                        // boundDesktop is never called.
                        return ((Boolean) condition.invoke()).booleanValue() && Intrinsics.areEqual(desktopId, bridge.boundDesktop()) ? true : falseValue;
                    }
                case 11:
                    {
                        AppDialog dialog = (AppDialog) first;
                        EditorFragment editor = (EditorFragment) second;
                        File file = (File) third;
                        // The dialog closes in every case. The export runs only when the editor is
                        // ready and has a host, and it uses the file's own name.
                        dialog.dismiss();
                        if (editor.isReady() && editor.hasHost()) {
                            FileExporter exporter = editor.fileExporter;
                            String name = file.getName();
                            exporter.export(file, name, false);
                        }
                        return Unit.INSTANCE;
                    }
                case 12:
                    {
                        EditorFragment editor = (EditorFragment) first;
                        String script = (String) second;
                        String tag = (String) third;
                        Unit unit = Unit.INSTANCE;
                        // After the editor is destroyed the script is skipped, but x63.a is still
                        // returned.
                        if (!editor.destroyed) {
                            editor.getWebView().evaluateJavascript(script, new ScriptResultCallback(tag, 1));
                        }
                        return unit;
                    }
                case 13:
                    {
                        LocalDocument document = (LocalDocument) first;
                        DocumentOpener opener = (DocumentOpener) second;
                        Uri uri = (Uri) third;
                        // With no local document, the stream is opened from uri through the
                        // content resolver; otherwise it is opened from document.path. The caller
                        // owns whichever stream comes back and must close it. A
                        // FileNotFoundException passes out unchanged.
                        return document == null ? opener.context.getContentResolver().openInputStream(uri) : new FileInputStream(document.path);
                    }
                case 14:
                    {
                        EditText text = (EditText) first;
                        AppDialog dialog = (AppDialog) second;
                        PdfViewerPanel viewer = (PdfViewerPanel) third;
                        String input = StringsKt.trim((CharSequence) text.getText().toString()).toString();
                        Integer page = StringsKt.toIntOrNull(input, 10);
                        // The dialog closes before the check, so text that yields no page, or a
                        // page that e11(1, page count, 1).a rejects, just closes it.
                        dialog.dismiss();
                        if (page != null && new IntRange(1, viewer.getPageCount$app_release()).contains(page)) {
                            PdfView view = viewer.getPages$app_release();
                            if (view != null) {
                                // Pages are entered from 1 but the view counts from 0, so entering
                                // 3 moves to index 2.
                                view.scrollToPage(page.intValue() - 1);
                            }
                        }
                        return Unit.INSTANCE;
                    }
                case 15:
                    {
                        PdfViewerPanel viewer = (PdfViewerPanel) first;
                        PdfView view = (PdfView) second;
                        PageJumpCallback callback = (PageJumpCallback) third;
                        PageState pageState = viewer.pageState;
                        // The current page is read now, before the task is launched on
                        // viewer.scope, so the task works from the page shown when invoke ran.
                        int currentPage = PdfViewerPanel.currentPageOf(view);
                        BuildersKt.launch(viewer.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PageJumpTask(callback, currentPage, viewer, pageState, view, null));
                        return Unit.INSTANCE;
                    }
                case 16:
                    {
                        RecordingHost host = (RecordingHost) first;
                        RecordingSource source = (RecordingSource) second;
                        RecordingCallback callback = (RecordingCallback) third;
                        RecordingServiceCompanion companion = RecordingService.Companion;
                        String id = source.id;
                        // The recording service is started for the source id before the callback
                        // receives the source and RecordingTrigger.INSTANCE.
                        RecordingServiceCompanion.start(host, id);
                        callback.invoke(source, RecordingTrigger.INSTANCE);
                        return Unit.INSTANCE;
                    }
                default:
                    // Kind 17, the update dialog's confirm action and its only user, moved into
                    // UpdateDialogPresenter.
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original Throwable, so checked exceptions from streams or
            // delegates escape invoke without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public ActionDispatcher(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The arguments come in swapped order: the first goes to second and the second goes to first.
     */
    public ActionDispatcher(Object second, Object first, Object third, int kind, boolean swapped) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged while the compiler
     * treats it as unchecked. The RuntimeException return type lets call sites write throw to end
     * the branch, though this method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
