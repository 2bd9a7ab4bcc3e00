/*
 * A click listener that holds three untyped objects and a type index chosen at construction;
 * onClick casts them per type and runs one of four flows. Type 0 dismisses a popup and then either
 * forwards a menu action to a download session or launches a fetch job. Type 1 syncs a radio
 * button with the selected key and reports the choice. Type 2 dismisses a dialog and, for the
 * current account, shows a three-button confirmation. Any other type calls g on a sheet fragment
 * and then invokes a callback. Nothing is kept between clicks beyond what the held objects carry.
 */
package unnamed;

import kotlinx.coroutines.Job;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.util.Iterator;

public final class MultiClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;
    /**
     * The three holders are cast per type in onClick. The objects passed to the constructor must
     * be in the order those casts expect.
     */
    public final Object third;

    public MultiClickDispatcher(Object object, Object object2, Object object3, int n) {
        this.type = n;
        this.first = object;
        this.second = object2;
        this.third = object3;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                PopupWindow popupWindow = (PopupWindow) first;
                DesktopPdfFragment desktopPdfFragment = (DesktopPdfFragment) second;
                ItemInfo itemInfo = (ItemInfo) third;

                // The popup is dismissed first, so it closes even when there is no session or
                // nothing else happens.
                popupWindow.dismiss();
                DownloadSession downloadSession = desktopPdfFragment.session;
                if (downloadSession == null) {
                    break;
                }
                // Download actions start a fetch job; any other action goes to the session
                ActionType actionType = itemInfo.action;
                // A closed session handles even a download action itself, with its lastArgument.
                if ((downloadSession.closed) || (actionType != ActionType.DOWNLOAD)) {
                    downloadSession.handleAction(actionType, downloadSession.lastArgument);
                    break;
                }
                String storageKey = downloadSession.itemId;
                LinkSource linkSource = downloadSession.linkSource;
                if (linkSource == null) {
                    break;
                }
                EmbedUrlUtils embedUrlUtils = EmbedUrlUtils.INSTANCE;
                // Both the item id and the item API URL must resolve, or the click does nothing
                // further.
                String viewerItemId = EmbedUrlUtils.getItemId(storageKey);
                if (viewerItemId != null) {
                    String itemApiUrl = EmbedUrlUtils.buildItemApiUrl(storageKey, viewerItemId);
                    if (itemApiUrl != null) {
                        // A fetch starts only when neither task nor pendingTask exists, the
                        // session is enabled and its capabilities are available, so repeated
                        // clicks don't launch parallel jobs.
                        if ((downloadSession.task == null) && (downloadSession.pendingTask == null) && downloadSession.enabled && downloadSession.capabilities.isAvailable()) {
                            WebViewHolder webViewHolder = downloadSession.webViewHolder;
                            String viewerPageUrl = ((WebView) webViewHolder.webView).getUrl();
                            String documentPageUrl = downloadSession.pageUrl;

                            // The fetch also requires isSameEmbedView to accept the WebView's
                            // current URL against the session's pageUrl.
                            if (EmbedUrlUtils.isSameEmbedView(viewerPageUrl, documentPageUrl)) {
                                Job launchedJob = CoroutineLauncher.launch(downloadSession.scope, null, null, new SuspendTask(downloadSession, itemApiUrl, linkSource, null, 4), 3);
                                // The job is kept as task only if it is still active after launch.
                                // A job that already finished leaves task null, so a later click
                                // may start another.
                                if (launchedJob.isActive()) {
                                    downloadSession.task = launchedJob;
                                }
                            }
                        }
                    }
                }
                break;

            case 1:
                RadioButton radioButton = (RadioButton) first;
                DeviceListItem deviceRefreshTimerTask = (DeviceListItem) second;
                SetupPanel verificationListener = (SetupPanel) third;

                String deviceId = deviceRefreshTimerTask.key;
                String deviceIdToPair = verificationListener.currentKey;
                // The button is checked only when this item's key equals currentKey. firstToggle
                // is invoked with this item's key either way.
                boolean isDeviceIdMatch = ObjectUtils.equal(deviceId, deviceIdToPair);
                radioButton.setChecked(isDeviceIdMatch);
                verificationListener.firstToggle.invoke(deviceId);
                break;

            case 2:
                MessageDialog messageDialog = (MessageDialog) first;
                HostActivity activity = (HostActivity) second;
                Account gluedAccount = (Account) third;
                // The first dialog is dismissed before the account check, so it closes even when
                // no confirmation follows.
                messageDialog.dismiss();

                SecureStorage secureStorage = SecureStorage.INSTANCE;
                AccountVault accountVault = SecureStorage.getConfig();
                Account account = accountVault.getCurrentAccount();
                // Nothing more happens unless the account held by this listener equals the vault's
                // current account.
                boolean isGluedAccountIsCurrent = gluedAccount.equals(account);
                if (isGluedAccountIsCurrent) {
                    ProfileStore profileStore = SecureStorage.getProfileStore();
                    Iterable<ProfileEntry> allProfiles = profileStore.getEntries();
                    Iterator<ProfileEntry> iterator = allProfiles.iterator();

                    ProfileEntry profileEntry = null;
                    while (iterator.hasNext()) {
                        ProfileEntry next = (ProfileEntry) iterator.next();
                        // The first profile whose account id equals the account's id is used. If
                        // none matches, no dialog is shown.
                        if (next.getAccountId().equals(gluedAccount.id)) {
                            profileEntry = next;
                            break;
                        }
                    }
                    if (profileEntry != null) {
                        // Joins the entry name and profile display name with a middle dot, for
                        // example "Main · Home". The result fills the message's format argument
                        // and is also passed to the neutral action.
                        String profileDescriptor = FormatHelper.concat(profileEntry.name, " \u00b7 ", profileEntry.profile.displayName);
                        Object[] formatArgs = new Object[]{profileDescriptor};
                        MessageDialog confirmDialog = new MessageDialog(activity, 10);
                        confirmDialog.titleView.setText(activity.getString(2131755771));
                        confirmDialog.setMessage(2131100754, activity.getString(2131755772, formatArgs));

                        // The positive action gets the activity, account and dialog, and the
                        // neutral one also gets the descriptor. The negative one gets only the
                        // dialog.
                        ConfirmButtonAction action1 = new ConfirmButtonAction(activity, gluedAccount, confirmDialog, 1);
                        MessageDialog.createButton(confirmDialog, -1, activity.getString(2131755764), false, action1, 12);
                        String neutralLabel = activity.getString(2131755758);
                        PendingActionTask action2 = new PendingActionTask(confirmDialog, activity, profileDescriptor, gluedAccount, 5);
                        MessageDialog.createButton(confirmDialog, -3, neutralLabel, false, action2, 12);
                        String negativeLabel = activity.getString(2131755115);
                        DialogActionCallback action3 = new DialogActionCallback(confirmDialog, 4);
                        MessageDialog.createButton(confirmDialog, -2, negativeLabel, false, action3, 4);
                        confirmDialog.show();

                        break;
                    }
                }
                break;

            default:
                androidx.fragment.app.DialogFragment sheetFragment = (BottomSheetFragment) first;
                ItemHandler callback = (ItemHandler) second;
                NavigationCapture permission = (NavigationCapture) third;
                Dialog dialog = sheetFragment.getDialog();
                boolean disabled = dialog instanceof ModalDialog && ((ModalDialog) dialog).getBehaviorConfig().enabled;
                sheetFragment.dismiss();
                // The callback runs only after g, with the held NavigationCapture as its argument.
                callback.invoke(permission);
                break;
        }
    }
}
