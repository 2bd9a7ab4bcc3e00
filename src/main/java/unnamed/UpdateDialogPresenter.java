/*
 * Builds and shows the update dialog for each DialogState passed in, always replacing whatever
 * dialog is open. The constructor checks once whether the installer package is
 * com.android.vending. That flag picks the hint and positive label of a release dialog and is
 * passed to the StoreInfoProvider. showState always runs dismissDialog before building anything,
 * and the dialog field holds the only dialog this presenter owns.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.R;

import android.content.Context;
import kotlin.jvm.functions.Function0;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UpdateDialogPresenter {
    public final MainActivity activity;
    public final Function0 primaryScope;
    public final Function0 secondaryScope;
    public final UnaryCallback markdownRenderer;
    public final boolean fromPlayStore;
    public final UnaryCallback storeInfo;
    /** The release's store action goes ahead only when the store offers the release. */
    public final UnaryCallback isAllowed;
    public final Function0 onAllowed;

    public UpdateDialogPresenter(MainActivity activity, Function0 primaryScope, Function0 secondaryScope)
            throws PackageManager.NameNotFoundException {
        // Any failure in the installer lookup counts as not installed by com.android.vending, so
        // the declared NameNotFoundException never escapes this block.
        boolean isPlayStore;
        Object installer;
        try {
            // getInstallSourceInfo exists from API 30; older releases use getInstallerPackageName
            // instead.
            if (Build.VERSION.SDK_INT >= 30) {
                installer = activity.getPackageManager().getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName();
            } else {
                installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
            }
            isPlayStore = ObjectUtils.areEqual(installer, "com.android.vending");
        } catch (Throwable error) {
            isPlayStore = false;
        }
        boolean fromPlayStore = isPlayStore;
        UnaryCallback storeInfo = new StoreInfoProvider(activity, fromPlayStore);
        UnaryCallback markdownRenderer = new MarkdownRenderer(activity, 19);
        this.activity = activity;
        this.primaryScope = primaryScope;
        this.secondaryScope = secondaryScope;
        this.fromPlayStore = fromPlayStore;
        this.storeInfo = storeInfo;
        this.markdownRenderer = markdownRenderer;
        this.isAllowed = storeInfo;
        this.onAllowed = new OpenStoreAction(this, 0);
    }

    /**
     * The dialog currently shown, or null once dismissed or when a state needs no dialog.
     */
    public MessageDialog dialog;

    public final void dismissDialog() {
        MessageDialog dialog = this.dialog;
        // The listener is detached first, so the DismissListener set by showState does not run
        // when this presenter closes or replaces its own dialog.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
        }
        MessageDialog current = this.dialog;
        if (current != null) {
            current.dismiss();
        }
        this.dialog = null;
    }

    public final void showState(DialogState state) {
        state.getClass();
        dismissDialog();
        // NoneState and an ErrorState built with false show nothing, but the previous dialog has
        // already been closed, so these states clear the screen.
        if (state.equals(NoneState.INSTANCE) || state.equals(new ErrorState(false))) {
            return;
        }
        final MessageDialog newDialog = state instanceof ReleaseAvailable ? new MessageDialog(activity, 8) : new MessageDialog(activity, 14);

        if (state instanceof ErrorState) {
            String title = activity.getString(R.string.update_check);
            title.getClass();
            TextView titleView = newDialog.titleView;
            titleView.setText(title);
            String message = activity.getString(R.string.update_failed);
            message.getClass();
            newDialog.setMessage(R.dimen.text_size_body, message);
            String negativeLabel = activity.getString(R.string.button_cancel);
            negativeLabel.getClass();
            // Button ids follow DialogInterface: -2 is the negative button and -1 the positive
            // one.
            MessageDialog.addButton(newDialog, -2, negativeLabel, false, new DialogActionCallback(newDialog, 11), 12);
        } else if (state instanceof ReleaseAvailable) {
                final UpdateInfo info = ((ReleaseAvailable) state).release;
                TextView titleView = newDialog.titleView;
                String title = activity.getString(R.string.update_title);
                title.getClass();
                titleView.setText(title);
                MainActivity mainActivity = activity;
                final String subtitleText = mainActivity.getString(R.string.update_version, info.version);
                subtitleText.getClass();
                TextView subtitle = newDialog.subtitleView;
                subtitle.setText(subtitleText);
                // 0 and 8 are View.VISIBLE and View.GONE, so an empty subtitle takes no space.
                subtitle.setVisibility(subtitleText.length() != 0 ? 0 : 8);
                CharSequence notes = info.notes;
                if (info.notesFormat.equals("markdown")) {
                    // fall back to the raw notes if rendering fails
                    try {
                        notes = (CharSequence) markdownRenderer.invoke(notes);
                    } catch (Throwable error) {
                        notes = info.notes;
                    }
                }
                newDialog.setMessage(R.dimen.text_size_message, notes);
                final TextView hintView = MessageDialog.newTextViewWithDefaults(newDialog, 0, 2);
                Context context = hintView.getContext();
                // The hint text depends on whether the installer was com.android.vending.
                hintView.setText(context.getString(fromPlayStore ? R.string.update_store_hint : R.string.update_hint));
                hintView.setLineSpacing(newDialog.dpToPx(3), 1.0f);
                // Full width (-1 is MATCH_PARENT) and wrapped height (-2 is WRAP_CONTENT).
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                // The 16 dp gap above the hint is added only when the notes are not blank.
                if (!StringUtils2.isBlank(notes)) {
                    layoutParams.topMargin = newDialog.dpToPx(16);
                }
                newDialog.contentLayout.addView(hintView, layoutParams);
                String negativeLabel = mainActivity.getString(R.string.update_later);
                negativeLabel.getClass();
                int i = 12;
                MessageDialog.addButton(newDialog, -2, negativeLabel, false, new DialogActionCallback(newDialog, i), 4);
                String positiveLabel = mainActivity.getString(fromPlayStore ? R.string.update_open_store : R.string.update_install);
                positiveLabel.getClass();
                // The confirm action (ActionDispatcher's kind 17 before) gets the presenter, this
                // release and the original state, so the positive action works on exactly the
                // release shown.
                Function0 confirmAction = () -> {
                    UpdateDialogPresenter gate = UpdateDialogPresenter.this;
                    UpdateInfo request = info;
                    DialogState listener = state;
                    // The gate is reset on every call. If isAllowed accepts the request,
                    // onAllowed runs at once and no dialog appears. Otherwise a two-button
                    // dialog is built, stored in gate.dialog and given a dismiss listener
                    // before it is shown.
                    gate.dismissDialog();
                    Context gateContext = gate.activity;
                    if ((Boolean) gate.isAllowed.invoke(request)) {
                        gate.onAllowed.invoke();
                    } else {
                        // The cast happens only in this branch, so a listener of another type
                        // fails only when the request is not allowed.
                        ReleaseAvailable dialogListener = (ReleaseAvailable) listener;
                        MessageDialog dialog = new MessageDialog(gateContext, 14);
                        String gateTitle = gateContext.getString(R.string.update_title);
                        dialog.titleView.setText(gateTitle);
                        String gateMessage = gateContext.getString(R.string.update_message);
                        dialog.setMessage(R.dimen.text_size_body, gateMessage);
                        String cancelLabel = gateContext.getString(R.string.button_cancel);
                        // -2 and -1 are the values of DialogInterface.BUTTON_NEGATIVE and
                        // BUTTON_POSITIVE. The cancel action goes on -2 and the confirm action
                        // on -1.
                        MessageDialog.addButton(dialog, -2, cancelLabel, false, new DialogActionCallback(dialog, 15), 12);
                        String confirmLabel = gateContext.getString(R.string.button_retry);
                        MessageDialog.addButton(dialog, -1, confirmLabel, false, () -> {
                            // As ActionDispatcher2's kind 28: the presenter shows this release again.
                            gate.showState(dialogListener);
                            return kotlin.Unit.INSTANCE;
                        }, 12);
                        gate.dialog = dialog;
                        dialog.setOnDismissListener(new DismissListener(gate, 0));
                        dialog.show();
                    }
                    return kotlin.Unit.INSTANCE;
                };
                MessageDialog.addButton(newDialog, -1, positiveLabel, false, confirmAction, 12);
            } else if (state.equals(UpToDateState.INSTANCE)) {
                String title = activity.getString(R.string.update_check);
                title.getClass();
                newDialog.titleView.setText(title);
                String message = activity.getString(R.string.update_latest);
                message.getClass();
                newDialog.setMessage(R.dimen.text_size_body, message);
                String positiveLabel = activity.getString(R.string.button_ok);
                positiveLabel.getClass();
                MessageDialog.addButton(newDialog, -1, positiveLabel, false, new DialogActionCallback(newDialog, 13), 12);
            } else if (state.equals(UpdateAvailableState.INSTANCE)) {
                String title = activity.getString(R.string.update_check);
                title.getClass();
                newDialog.titleView.setText(title);
                String message = activity.getString(R.string.update_downloading);
                message.getClass();
                newDialog.setMessage(R.dimen.text_size_body, message);
                String negativeLabel = activity.getString(R.string.button_cancel);
                negativeLabel.getClass();
                MessageDialog.addButton(newDialog, -2, negativeLabel, false, new DialogActionCallback(newDialog, 14), 12);
                String positiveLabel = activity.getString(R.string.button_retry);
                positiveLabel.getClass();
                MessageDialog.addButton(newDialog, -1, positiveLabel, false, new OpenStoreAction(this, 6), 12);
            } else {
                if (state.equals(NoneState.INSTANCE)) {
                    return;
                }
                Failures.unreachable();
                return;
            }
        // Stored before show, so a later showState or dismissDialog can close it.
        this.dialog = newDialog;
        newDialog.setOnDismissListener(new DismissListener(this, 1));
        newDialog.show();
        MessageDialog messageDialog = newDialog;
        // The message view is looked up after show(), when the dialog's views exist.
        // LinkMovementMethod lets links in the message respond to taps, and the null check covers
        // a dialog without that view.
        TextView messageView = (TextView) messageDialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
