/*
 * Routes a click to one of many screens and widgets, with the kind chosen at construction deciding
 * the target's type and the action. The stored object is cast only when the click happens, so a
 * mismatched kind and target fails then with ClassCastException. Actions range from dismissing
 * sheets and finishing activities to toggling playback, unmasking passwords and launching an
 * annotation app for a PDF. Any kind outside 0 to 14 goes to the web view's navigation handler.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.ui.viewer.DesktopFilePreviewActivity;
import ai.brironex.ui.viewer.ImageViewerActivity;
import ai.brironex.ui.web.WebViewActivity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.pdf.view.ToolBoxView;

import java.util.Objects;
import java.util.Set;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                BottomSheet bottomSheet = (BottomSheet) obj;
                // Dismisses the sheet first, then runs the dismiss callback.
                bottomSheet.dismiss();
                ((HoldActionImpl) bottomSheet.dismissCallback).invoke();
                return;
            case 1:
                ClearTextIconHandler clearTextIconHandler = (ClearTextIconHandler) obj;
                EditText editText = clearTextIconHandler.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        // Clears the existing Editable in place instead of replacing the text,
                        // then refreshes the clear icon; without an EditText nothing happens.
                        text.clear();
                    }
                    clearTextIconHandler.refreshIconState();
                    return;
                }
                return;
            // Case 2 (DesktopPdfFragment's back button) is a lambda in its onCreateView.
            case 3:
                Set set = DesktopFilePreviewActivity.SUPPORTED_EXTENSIONS;
                ((DesktopFilePreviewActivity) obj).finish();
                return;
            case 4:
                ((FadeController) obj).handleClick();
                return;
            case 5:
                ImageViewerActivity.onBackClicked((ImageViewerActivity) obj, view);
                return;
            case 6:
                EditorFragment editorFragment = (EditorFragment) obj;
                androidx.fragment.app.FragmentActivity activity = editorFragment.getActivity();
                MainActivity mainActivity = null;
                // Only a MainActivity host can close the editor; any other activity, or none,
                // ignores the click.
                if (activity instanceof MainActivity) {
                    mainActivity = (MainActivity) activity;
                }
                if (mainActivity != null) {
                    mainActivity.closeEditor(editorFragment);
                    return;
                }
                return;
            case 7:
                VideoPlayerView videoPlayerView = (VideoPlayerView) obj;
                PlaybackSession playbackSession = videoPlayerView.player;
                if (playbackSession != null) {
                    // Toggles playback from the current state, then refreshes the play button;
                    // with no player the click does nothing.
                    if (playbackSession.isPlaying()) {
                        playbackSession.pause();
                    } else {
                        playbackSession.play();
                    }
                    videoPlayerView.updatePlayButton();
                    return;
                }
                return;
            case 8:
                ViewCallback viewCallback = (ViewCallback) obj;
                viewCallback.invoke(view);
                return;
            case 9:
                androidx.fragment.app.DialogFragment iVar = (BottomSheetFragment) obj;
                Dialog dialog = iVar.getDialog();
                if (dialog instanceof SheetDialog) {
                    boolean z = ((SheetDialog) dialog).getBehavior().animatedDismiss;
                }
                iVar.dismiss();
                return;
            case 10:
                PasswordToggleDelegate passwordToggleDelegate = (PasswordToggleDelegate) obj;
                TextView textView = passwordToggleDelegate.textView;
                if (textView != null) {
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleDelegate.textView;
                    // Set to 1 when the text is currently masked by a
                    // PasswordTransformationMethod, else 0.
                    int i2 = (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) ? 0 : 1;
                    TextView textView3 = passwordToggleDelegate.textView;
                    if (i2 != 0) {
                        textView3.setTransformationMethod(null);
                    } else {
                        textView3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Puts the caret back where it was before the transformation changed.
                    // getSelectionEnd returns -1 when there is no selection, and this check skips
                    // that case.
                    if (selectionEnd >= 0) {
                        passwordToggleDelegate.textView.setSelection(selectionEnd);
                    }
                    passwordToggleDelegate.refreshIconState();
                    return;
                }
                return;
            case 11:
                ((ThumbnailRenderer) obj).refresh();
                return;
            case 12:
                ((PageGridView) obj).importCallback.invoke();
                return;
            case 13:
                ((PdfViewerScreen) obj).setTextSearchActive(false);
                return;
            case 14:
                ToolBoxView toolBoxView = (ToolBoxView) obj;
                // A listener stored in B takes over the click entirely.
                View.OnClickListener onClickListener = toolBoxView.B;
                if (onClickListener != null) {
                    onClickListener.onClick(toolBoxView);
                    return;
                }
                RemoteStub loader = toolBoxView.A;
                if (loader != null) {
                    Context context = toolBoxView.getContext();
                    Uri uri = ((PdfDocumentLoader) loader).uri;
                    Objects.requireNonNull(context);
                    Objects.requireNonNull(uri);
                    // Before launching, asks the package manager whether any activity handles an
                    // annotate action for this PDF URI; if none does, b runs instead.
                    Intent intent = new Intent("android.intent.action.ANNOTATE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(1);
                    intent.setDataAndType(uri, "application/pdf");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        RemoteStub loader2 = toolBoxView.A;
                        if (loader2 != null) {
                            Intent annotateIntent;
                            Context launchContext;
                            try {
                                // a builds the intent that is actually launched. A
                                // NullPointerException or ActivityNotFoundException from it falls
                                // back to b, and any other exception is rethrown.
                                annotateIntent = toolBoxView.a(((PdfDocumentLoader) loader2).uri);
                                launchContext = toolBoxView.getContext();
                            } catch (Exception xf) {
                                if (xf instanceof NullPointerException || (xf instanceof ActivityNotFoundException)) {
                                    toolBoxView.b();
                                    return;
                                }
                                throw xf;
                            }
                            try {
                                // Exceptions while starting the activity fall back to b.
                                launchContext.startActivity(annotateIntent);
                            } catch (Exception startFailed) {
                                toolBoxView.b();
                            }
                        }
                        return;
                    }
                    toolBoxView.b();
                    return;
                }
                return;
            default:
                WebViewActivity.onNavigationClicked((WebViewActivity) obj, view);
                return;
        }
    }
}
