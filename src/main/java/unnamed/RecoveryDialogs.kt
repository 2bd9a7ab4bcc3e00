/*
 * Builds and shows the account list, account recovery and confirmation dialogs. The static helpers build AccountItem lists from the legacy store's records and
 * hosted profiles, work out a title and subtitle for each, and add one clickable option view per
 * entry to a MessageDialog. Longer work runs in coroutines launched on the activity's
 * lifecycleScope, after a dialog is shown or its buttons are disabled. showBusyAndRun and
 * applyResolution both refuse to start while RecordingController.DEFAULT_SLEEP_LOCK is held and
 * show a warning toast instead.
 */
package unnamed

import ai.brironex.MainActivity
import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import ai.brironex.ui.scan.ScanQRCodeActivity
import ai.brironex.R
import android.content.Intent
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import java.net.URI
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecoveryDialogs {

    /**
     * The class declares no instance fields, so the three named instances and the one made by
     * getInstance are separate objects with no state of their own.
     */
    companion object {
        @JvmField
        val tertiary: RecoveryDialogs = RecoveryDialogs()
        @JvmField
        val secondary: RecoveryDialogs = RecoveryDialogs()
        @JvmField
        val primary: RecoveryDialogs = RecoveryDialogs()
        @JvmField
        var instance: RecoveryDialogs? = null

        @JvmStatic
        fun showBusyAndRun(activity: HostActivity, text: String?, extraText: String?, scope: AccountScope, record: AccountRecord?, account: Account?, onDone: () -> Unit) {
            // While the sleep lock is held, no dialog is shown and no coroutine is launched.
            // onDone still runs right away, so the caller is always told that the call has
            // finished.
            if (RecordingController.isSessionRunning) {
                ToastUtils.showWarningToastFor(activity, activity.getString(R.string.account_switch_blocked), 2500L)
                onDone.invoke()
                return
            }
            // A null account means the account that is current at call time. It is read once here
            // and passed into the coroutine.
            val targetAccount: Account = if (account == null) SecureStorage.getConfig().getCurrentAccount() else account
            val profile = InstanceCache.get(activity)
            val msgDlg = MessageDialog(activity, 14)
            msgDlg.titleView.setText(activity.getString(R.string.account_switching))
            // The busy dialog is shown before the coroutine starts and cannot be dismissed by the
            // user. The dialog itself is handed to BindingCoroutine together with onDone.
            msgDlg.setCancelable(false)
            msgDlg.show()
            activity.lifecycleScope.launch { bindAccount(this, targetAccount, scope, text, extraText, profile, msgDlg, activity, onDone, record) }
        }

        /**
         * BindingCoroutine kind 1, moved here: opens a session for the chosen account (or switches
         * to or signs into it), then restarts MainActivity; a failure shows an error and runs onCancel.
         * @param sessionKey
         * When non-null, this is the id of a stored account: bindAccount refreshes that account's
         * server info and requires the key to be exactly 64 characters from 0-9 and a-f before
         * switching to it.
         * @param bindingName
         * Used only when sessionKey is null, to build the target and to sign in.
         * @param importSession
         * Its handle is released only after the new session has been installed.
         * @param record
         * When non-null, restoring this record takes priority over switching by key or signing in.
         */
        private suspend fun bindAccount(
            scope: CoroutineScope, account: Account, region: AccountScope, sessionKey: String?, bindingName: String?,
            importSession: ImportSession, dialog: MessageDialog, activity: HostActivity, onCancel: () -> Unit, record: AccountRecord?,
        ) {
            try {
                check(SecureStorage.getConfig().isCurrent(account))
                if (region == AccountScope.CN) {
                    AuthRepository.getInstance().ensureAppRegistered()
                }
                val accountKey = sessionKey
                if (accountKey != null) {
                    // first throws NoSuchElementException when no stored account has this id, which
                    // ends in the generic error toast.
                    val stored = SecureStorage.getLegacyStore().getAccounts().first { it.id == accountKey }
                    val serverInfo = ServerClient().fetchServerInfo(stored.config.configUrl)
                    scope.ensureActive()
                    // Re-checked because the account may have been signed out during the fetch.
                    check(SecureStorage.getConfig().isCurrent(account))
                    SecureStorage.getLegacyStore().updateConfig(accountKey, stored.config, serverInfo)
                }
                val target = if (accountKey != null) {
                    val pattern = Pattern.compile("[a-f0-9]{64}")
                    // Validation comes after the server-info refresh, so a key that fails here has
                    // already been used for that update.
                    require(pattern.matcher(accountKey).matches())
                    SyncSettings(accountKey, false, true)
                } else {
                    ActiveChecks.settingsFor(bindingName, region, SecureStorage.getLegacyWorkspaceOwner())
                }
                // The session is opened on IO; its handle's target is compared with this target once
                // the lock is held.
                val openedSession: ImportSession = withContext(Dispatchers.IO) { InstanceCache.getOrCreate(activity, target) }
                scope.ensureActive()
                val lock = SecureStorage.lock
                val accountRecord = record
                synchronized(lock) {
                    // If the account became inactive or the opened session is for another target,
                    // nothing is restored, switched or signed in.
                    check(SecureStorage.getConfig().isCurrent(account) && openedSession.settings == target)
                    if (accountRecord != null) {
                        synchronized(lock) {
                            SecureStorage.getConfig().replaceSource(account, accountRecord)
                            SecureStorage.bumpVersion()
                        }
                    } else if (accountKey != null) {
                        AccountVault.selectAccount(SecureStorage.getConfig(), accountKey)
                        SecureStorage.bumpVersion()
                    } else {
                        val callback: () -> Unit = {}
                        synchronized(lock) {
                            SecureStorage.getConfig().setLocalAccount(bindingName, region, callback)
                            SecureStorage.bumpVersion()
                        }
                    }
                }
                // The old import session is released only after the switch succeeded; on any exception
                // it is kept.
                InstanceCache.instances.remove(importSession.settings)
                dialog.dismiss()
                // NEW_TASK with CLEAR_TASK replaces the whole back stack with MainActivity.
                val intent = Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("show_accounts_after_unbind", false)
                    .putExtra("unbind_cleanup_failed", false)
                activity.startActivity(intent)
                activity.finish()
            } catch (exception: Exception) {
                dialog.dismiss()
                if (exception is CancellationException) throw exception
                // AccountSwitchBlockedException gets its own message; every other exception gets the
                // generic one.
                val errorMsgRes = if (exception is AccountSwitchBlockedException) R.string.account_switch_blocked else R.string.account_change_failed
                ToastUtils.showErrorToast(activity, activity.getString(errorMsgRes))
                onCancel.invoke()
            }
        }

        // Fills in the defaults selected by the bit mask.
        @JvmStatic
        fun showBusyAndRunDefaults(activity: HostActivity, text: String?, extraText: String?, scope: AccountScope?, onDone: (() -> Unit)?, mask: Int) {
            // Only bits 4, 8 and 0x40 are tested, and record and account are always passed as
            // null. For example, mask 12 drops extraText and forces AccountScope.GLOBAL but keeps
            // onDone, while mask 0x40 replaces onDone with UnitAction(13).
            showBusyAndRun(
                activity,
                text,
                if ((mask and 4) != 0) null else extraText,
                if ((mask and 8) != 0) AccountScope.GLOBAL else scope!!,
                null,
                null,
                if ((mask and 0x40) != 0) ({}) else onDone!!
            )
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): RecoveryDialogs {
            // The method is synchronized on the companion, so two threads racing on the first call
            // still get the same object.
            if (instance == null) {
                instance = RecoveryDialogs()
            }

            return instance!!
        }

        @JvmStatic
        fun buildAccountItems(activity: HostActivity): ArrayList<AccountItem> {
            val store = SecureStorage.getLegacyStore()
            val scope: AccountScope = AccountScope.GLOBAL
            val records: ArrayList<AccountRecord> = ArrayList()
            // Only GLOBAL-scope records are considered. Personal records are always kept, and
            // other records are kept only if they have a non-blank backupToken.
            for (record in store.getAccountsBySource(scope) as List<AccountRecord>) {
                if (!record.requiresRebind) {
                    val token = record.refreshToken
                    if (token == null || token.isBlank()) {
                        continue
                    }
                }
                records.add(record)
            }

            val accountItems: ArrayList<AccountItem> = ArrayList(records.size)
            for (record in records) {
                val settings = ActiveChecks.settingsFor(record.accountId, scope, null)
                val title = resolveDisplayName(record)
                val subtitle = buildSubtitle(activity, record)
                // personalId is set only for personal records. recoverWithSelection later uses it
                // to send the user to the scan screen instead of recovering directly.
                val personalId: String? = if (record.requiresRebind) record.accountId else null
                accountItems.add(AccountItem(settings, title, subtitle, personalId))
            }

            val hostedItems: ArrayList<AccountItem> = ArrayList()
            for (profile in SecureStorage.getLegacyStore().getAccounts()) {
                val id: String = profile.id!!
                // Every hosted profile id must be exactly 64 lowercase hex characters. Otherwise
                // require throws IllegalArgumentException and no list is returned at all.
                require(Pattern.compile("[a-f0-9]{64}").matcher(id).matches())
                hostedItems.add(AccountItem(SyncSettings(id, false, true), profile.name ?: id, profile.config.deploymentId, null))
            }

            // Hosted profiles always come first, followed by the store records in store order.
            val result: ArrayList<AccountItem> = ArrayList(hostedItems.size + accountItems.size)
            result.addAll(hostedItems)
            result.addAll(accountItems)
            return result
        }

        @JvmStatic
        fun showConfirmDialog(activity: HostActivity, message: String, onCancel: () -> Unit, confirmTextRes: Int, onConfirm: () -> Unit) {
            val msgDlg = MessageDialog(activity, 14)
            msgDlg.titleView.setText(activity.getString(R.string.confirm_title))
            msgDlg.setMessage(R.dimen.text_size_message, message)
            var string: String = activity.getString(confirmTextRes)
            // The positive button runs onConfirm, and the negative button runs onCancel. The
            // cancel listener also runs onCancel, so dismissing with the back button or an outside
            // tap counts as a cancel.
            MessageDialog.addButton(msgDlg, -1, string, false, { msgDlg.dismiss(); onConfirm.invoke() }, 12)
            string = activity.getString(R.string.account_dialog_cancel)
            MessageDialog.addButton(msgDlg, -2, string, false, { msgDlg.dismiss(); onCancel.invoke() }, 12)
            msgDlg.setOnCancelListener { onCancel.invoke() }
            msgDlg.show()
        }

        @JvmStatic
        fun showRemoveConfirm(activity: HostActivity, record: AccountRecord, onCancel: () -> Unit, account: Account) {
            val subtitle: String = buildSubtitle(activity, record)
            // The message shows the display name on the first line and the host and detail
            // subtitle on the second.
            val message: String = resolveDisplayName(record) + "\n" + subtitle
            // The same onCancel is given both to the dialog and to the confirm action
            // (PendingActionTask kind 4), which switches to the record through the busy dialog:
            // its id and scope, the record itself and the account.
            showConfirmDialog(activity, message, onCancel, R.string.continue_label) {
                showBusyAndRun(activity, null, record.accountId, record.region, record, account, onCancel)
            }
        }

        @JvmStatic
        fun showHostConfirm(activity: ScanQRCodeActivity, label: String, url: String, onSave: () -> Unit, onCancel: () -> Unit, messageRes: Int) {
            val msgDlg = MessageDialog(activity, 14)
            val string: String = activity.getString(R.string.host_confirm_title)
            msgDlg.titleView.setText(string)
            // java.net.URI throws URISyntaxException for a malformed url. A url with no host part
            // gives a null host, which is then passed into the formatted message.
            val host: String? = URI(url).host
            val string2: String = activity.getString(messageRes, label, host)
            msgDlg.setMessage(R.dimen.text_size_message, string2)
            val string3: String = activity.getString(R.string.host_confirm_save)
            MessageDialog.addButton(msgDlg, -1, string3, false, { msgDlg.dismiss(); onSave.invoke() }, 12)
            val string4: String = activity.getString(R.string.button_cancel)
            MessageDialog.addButton(msgDlg, -2, string4, false, { msgDlg.dismiss(); onCancel.invoke() }, 12)
            msgDlg.setOnCancelListener { onCancel.invoke() }
            msgDlg.show()
        }

        @JvmStatic
        fun applyResolution(activity: HostActivity, account: Account, dialog: MessageDialog, policy: ClearPolicy?) {
            // While the lock is held, the method returns without touching the dialog, so its
            // buttons stay enabled and it stays cancelable.
            if (RecordingController.isSessionRunning) {
                ToastUtils.showWarningToastFor(activity, activity.getString(R.string.account_switch_blocked), 2500L)
                return
            }
            // Positive and negative buttons are always disabled while the coroutine runs. The
            // neutral button is disabled only for ClearPolicy.KEEP, and the dialog is made
            // non-cancelable so it cannot be closed mid-run.
            dialog.getButton(-1).setEnabled(false)
            dialog.getButton(-2).setEnabled(false)
            if (policy == ClearPolicy.KEEP) {
                dialog.getButton(-3).setEnabled(false)
            }
            dialog.setCancelable(false)
            activity.lifecycleScope.launch { ArchiveDialogCoroutine(account, activity, policy, dialog).invoke(this) }
        }

        @JvmStatic
        fun findByName(name: String): RecordingMode? {
            // This is a linear search on code with exact, case-sensitive matching. If no entry
            // matches, it returns null.
            for (mode in RecordingMode.entries) {
                if (mode.name == name) {
                    return mode
                }
            }

            return null
        }

        @JvmStatic
        fun recoverWithSelection(match: LegacyImport?, account: Account, item: AccountItem, activity: MainActivity, fromPrompt: Boolean) {
            // Does nothing if the current account has changed since the selection was offered.
            if (account != SecureStorage.getConfig().getCurrentAccount()) {
                return
            }
            val personalId = item.personalId
            if (personalId != null) {
                // Personal items are not recovered here. Instead, the scan screen opens with the
                // personal id in the recover_personal_auid extra.
                activity.startActivity(Intent(activity, ScanQRCodeActivity::class.java).putExtra("recover_personal_auid", personalId))
                return
            }
            activity.lifecycleScope.launch { restoreLegacyNotes(activity, item, account, fromPrompt, match) }
        }

        @JvmStatic
        fun buildSubtitle(activity: HostActivity, record: AccountRecord): String {
            // When the record has no host info name, a fallback string is used as the host name.
            val hostName: String = record.binding?.platform?.displayName ?: activity.getString(R.string.host_unknown)
            val profile = AuthRepository.getInstance().parseUserInfo(record)
            // The parts are joined with a middle dot. For example, host "Server" plus detail "x"
            // gives "Server · x", and with no profile detail the result is just "Server".
            return listOfNotNull(hostName, profile?.email).joinToString(" \u00b7 ")
        }

        @JvmStatic
        fun resolveDisplayName(record: AccountRecord): String {
            val profile = AuthRepository.getInstance().parseUserInfo(record)
            if (profile != null) {
                val displayName = profile.displayName
                if (displayName != null) {
                    return displayName
                }
            }
            // The record id is used when no profile exists or the profile has no display name.
            return record.accountId
        }

        @JvmStatic
        fun addOptionView(dialog: MessageDialog, activity: HostActivity, title: String, subtitle: String, current: Boolean, onClick: () -> Unit) {
            val textView = MessageDialog.newTextViewWithDefaults(dialog, R.color.text_primary, 1)
            var text: String = title
            // The current entry gets a prefix string and two spaces in front of the title.
            if (current) {
                text = activity.getString(R.string.account_current) + "  " + title
            }

            val spannableString = SpannableString(text + "\n" + subtitle)
            // The subtitle starts one character after the title, just past the newline. For
            // example, title "Work" on a non-current entry gives start 5, so both spans cover only
            // the subtitle.
            val start = text.length + 1
            spannableString.setSpan(
                AbsoluteSizeSpan(textView.getResources().getDimensionPixelSize(R.dimen.text_size_body)),
                start,
                spannableString.length,
                33
            )
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.text_secondary)),
                start,
                spannableString.length,
                0
            )
            textView.setText(spannableString)
            textView.setMinHeight(dialog.dpToPx(64))
            textView.setPadding(0, dialog.dpToPx(12), 0, dialog.dpToPx(12))
            textView.setLineSpacing(dialog.dpToPx(4).toFloat(), 1.0f)
            // The current entry is shown disabled, so it cannot be picked again. Its content
            // description is the full styled text, both lines included.
            textView.setEnabled(!current)
            textView.setContentDescription(textView.getText())
            textView.setOnClickListener {
                // Dismissed first, so the dialog is gone whatever the action does or throws.
                dialog.dismiss()
                onClick.invoke()
            }
            dialog.rootLayout.addView(textView)
        }
    }

    suspend fun promptAccountSwitch(activity: MainActivity) {
        val account: Account = SecureStorage.getConfig().getCurrentAccount()
        val list: ArrayList<AccountItem> = buildAccountItems(activity)
        // With no recoverable items, no check runs and no dialog is shown.
        if (list.isEmpty()) {
            return
        }

        // The blocking check runs on the IO dispatcher. The prompt continues only if it allows it,
        // the workspace is current, the account is still active, and the activity is resumed and
        // not finishing.
        val allowed = withContext(Dispatchers.IO) {
            // SuspendBlockTask kind 10: true only when no account owns the legacy workspace (its
            // notes are that account's already, and claimLegacyImport refuses), the stored state
            // is not done and the local database has notes.
            val context: Context = activity.application
            if (SecureStorage.getLegacyWorkspaceOwner() != null) return@withContext false
            val ch = SecureStorage.getLegacyStore()
            // The state is read while holding the store's monitor; a null state counts as not
            // done.
            val m = synchronized(ch) { AccountStorage.parseLegacyImport(ch.loadState()) }
            if (m != null && m.completed) return@withContext false
            // When no database file exists, the answer is false without opening the database.
            if (!context.getDatabasePath("remiodb").isFile()) return@withContext false
            val ln = WorkspaceContainer(context, WorkspaceGraph.PERSONAL_WORKSPACE).database().noteDao().countNotes("")
            // A one-shot count of the personal workspace's notes; a count of 0 gives false.
            ln > 0
        }
        if (allowed && activity.isWorkspaceCurrent()) {
            if (SecureStorage.getConfig().isCurrent(account) && !activity.isFinishing() &&
                activity.lifecycle.currentState >= Lifecycle.State.RESUMED
            ) {
                val store = SecureStorage.getLegacyStore()
                // The stored selection is read while holding the store's monitor.
                val match: LegacyImport? = synchronized(store) {
                    AccountStorage.parseLegacyImport(store.loadState())
                }

                if (match != null) {
                    // If a stored selection names an account that is not in the list, the prompt
                    // ends with no dialog.
                    val matched = list.firstOrNull { it.settings.workspaceKey == match.target } ?: return
                    // A matched item without a personal id is recovered at once. A matched
                    // personal item falls through to the dialog instead.
                    if (matched.personalId == null) {
                        recoverWithSelection(match, account, matched, activity, true)
                        return
                    }
                }

                // A single non-personal item is recovered without asking.
                if (list.size == 1 && list.first().personalId == null) {
                    recoverWithSelection(match, account, list.first(), activity, true)
                    return
                }

                // A resume while the prompt is open shows no second one.
                if (activity.legacyNotesPrompt?.isShowing == true) return
                val msgDlg = MessageDialog(activity, 14)
                activity.legacyNotesPrompt = msgDlg
                msgDlg.titleView.setText(activity.getString(R.string.recover_notes_title))
                msgDlg.setMessage(R.dimen.text_size_message, activity.getString(R.string.recover_notes_message))

                // With a stored selection, only items with the matched id are offered. Without
                // one, every item is offered.
                val candidates = list.filter { match == null || it.settings.workspaceKey == match.target }
                for (item in candidates) {
                    val group = msgDlg.rootLayout
                    val view = MessageDialog.newTextViewWithDefaults(msgDlg, R.color.text_primary, 1)
                    // Personal items get one extra line holding a fixed string.
                    val hostedLabel: String? = activity.getString(R.string.bind_again).takeIf { item.personalId != null }
                    val lines = listOfNotNull(item.title, item.subtitle, hostedLabel)
                    val text = SpannableString(lines.joinToString("\n"))
                    // The smaller text size starts at the title's length, so it covers the newline
                    // and every line after the title. With only a title line, no span is set.
                    if (lines.size > 1) {
                        text.setSpan(
                            AbsoluteSizeSpan(view.getResources().getDimensionPixelSize(R.dimen.text_size_body)),
                            item.title.length,
                            text.length,
                            33
                        )
                    }
                    view.setText(text)
                    view.setMinHeight(msgDlg.dpToPx(56))
                    view.setPadding(0, msgDlg.dpToPx(8), 0, msgDlg.dpToPx(8))
                    view.setOnClickListener {
                        // The user's choice closes the prompt and recovers the chosen item.
                        msgDlg.dismiss()
                        recoverWithSelection(match, account, item, activity, false)
                    }
                    group.addView(view)
                }

                val cancelText: String = activity.getString(R.string.account_dialog_cancel)
                // The dialog has only a cancel button. A choice is made by tapping an option,
                // which goes through AccountChoiceHandler with the stored match.
                MessageDialog.addButton(msgDlg, -2, cancelText, false, DialogActionCallback(msgDlg, 5), 12)
                msgDlg.show()
            }
        }
    }

    fun showAccountListDialog(activity: MainActivity) {
        val msgDlg = MessageDialog(activity, 6)
        msgDlg.titleView.setText(activity.getString(R.string.accounts_title))
        val account: Account = SecureStorage.getConfig().getCurrentAccount()
        try {
            val records: ArrayList<AccountRecord> = ArrayList()
            // Records from every scope are collected here, unlike buildAccountItems, which reads
            // only GLOBAL.
            for (scope in AccountScope.entries) {
                records.addAll(SecureStorage.getLegacyStore().getAccountsBySource(scope) as List<AccountRecord>)
            }

            // A record is kept if it is GLOBAL or has a host. It is then usable only if it is
            // personal or has a non-blank authToken.
            val scoped = records.filter { it.region == AccountScope.GLOBAL || it.binding != null }
            val usable = scoped.filter { it.requiresRebind || !it.accessToken.isNullOrBlank() }

            for (record in usable.sortedWith(EntryComparator(this))) {
                val subtitle: String = if (record.requiresRebind) {
                    activity.getString(R.string.bind_again)
                } else {
                    buildSubtitle(activity, record)
                }
                val title: String = resolveDisplayName(record)
                // A record is marked current only when no hosted account is active and the account
                // key equals the record scope's key for the record id.
                val current: Boolean = account.activeAccountId == null && account.getScopedId() == record.region.toScopedId(record.accountId)
                addOptionView(msgDlg, activity, title, subtitle, current) {
                    // Personal accounts go to the QR scanner with the auid and source name as
                    // extras. Other accounts go through the recovery dialog with the auid and
                    // source.
                    if (record.requiresRebind) {
                        val putExtra = Intent(activity, ScanQRCodeActivity::class.java).putExtra("recover_personal_auid", record.accountId)
                        val putExtra2 = putExtra.putExtra("recover_personal_source", record.region.name)
                        activity.startActivity(putExtra2)
                    } else {
                        showBusyAndRunDefaults(activity, null, record.accountId, record.region, null, 112)
                    }
                }
            }

            // Hosted profiles are listed after all records, sorted separately. Each one is current
            // when its id equals the account's hostedId.
            for (profile in SecureStorage.getLegacyStore().getAccounts().sortedWith(EntryComparator(9))) {
                val name = profile.name ?: profile.id!!
                val server = profile.config
                addOptionView(
                    msgDlg,
                    activity,
                    name,
                    server.deploymentId + " \u00b7 " + URI(server.configUrl).host,
                    account.activeAccountId == profile.id,
                ) {
                    showBusyAndRunDefaults(activity, profile.id, null, null, null, 124)
                }
            }
        } catch (e: Exception) {
            // Any exception while building the list, such as a malformed server url, sets this
            // message. Options already added before the exception are not removed here.
            msgDlg.setMessage(R.dimen.text_size_body, activity.getString(R.string.accounts_load_failed))
        }

        var string: String = activity.getString(R.string.account_add)
        MessageDialog.addButton(msgDlg, -1, string, false, {
            // The dialog is dismissed before the scanner activity starts.
            msgDlg.dismiss()
            val intent = Intent(activity, ScanQRCodeActivity::class.java)
            activity.startActivity(intent)
        }, 12)
        string = activity.getString(R.string.button_cancel)
        MessageDialog.addButton(msgDlg, -2, string, false, DialogActionCallback(msgDlg, 7), 12)
        // The neutral button appears only when the account is hosted or has a handle.
        if (account.activeAccountId != null || account.personalId != null) {
            val neutralText: String = activity.getString(R.string.account_reset)
            MessageDialog.addButton(msgDlg, -3, neutralText, false, ResetDialogAction(msgDlg, activity, account), 12)
        }

        if (account.activeAccountId != null) {
            // The extra tappable row is added only for hosted accounts, after the buttons are set
            // up and before the dialog is shown.
            val relinkView = MessageDialog.newTextViewWithDefaults(msgDlg, R.color.destructive, 1)
            relinkView.setText(activity.getString(R.string.unbind_server_account))
            relinkView.setMinHeight(msgDlg.dpToPx(48))
            relinkView.setGravity(16)
            relinkView.setOnClickListener {
                // MultiClickDispatcher kind 2: the first dialog is dismissed before the account
                // check, so it closes even when no confirmation follows.
                msgDlg.dismiss()
                // Nothing more happens unless this account equals the vault's current account.
                if (account == SecureStorage.getConfig().getCurrentAccount()) {
                    // The first profile whose account id equals the account's id is used. If none
                    // matches, no dialog is shown.
                    val profileEntry = SecureStorage.getLegacyStore().getAccounts().firstOrNull { it.id == account.activeAccountId }
                    if (profileEntry != null) {
                        // Joins the entry name and its platform deployment with a middle dot, for
                        // example "Main \u00b7 Home"; it fills the message and goes to the neutral action.
                        val profileDescriptor = (profileEntry.name ?: profileEntry.id!!) + " \u00b7 " + profileEntry.config.deploymentId
                        val confirmDialog = MessageDialog(activity, 10)
                        confirmDialog.titleView.setText(activity.getString(R.string.unbind_server_account))
                        confirmDialog.setMessage(R.dimen.text_size_message, activity.getString(R.string.unbind_server_message, profileDescriptor))
                        MessageDialog.addButton(confirmDialog, -1, activity.getString(R.string.button_yes), false, ResetDialogAction(activity, account, confirmDialog, 1), 12)
                        MessageDialog.addButton(confirmDialog, -3, activity.getString(R.string.unbind_server_delete_notes), false, {
                            // PendingActionTask kind 5 dismisses the previous dialog before building
                            // the new one. The descriptor fills the message format.
                            confirmDialog.dismiss()
                            val dialog = MessageDialog(activity, 10)
                            val title = activity.getString(R.string.unbind_server_account)
                            dialog.titleView.setText(title)
                            val message = activity.getString(R.string.unbind_server_delete_notes_message, profileDescriptor)
                            dialog.setMessage(R.dimen.text_size_message, message)
                            val confirm = activity.getString(R.string.button_confirm)
                            // The confirm button uses id -1 and applies the resolution with the
                            // CLEAR policy for the account. The cancel button uses id -2.
                            MessageDialog.addButton(dialog, -1, confirm, true, ResetDialogAction(activity, account, dialog, 2), 8)
                            val cancel = activity.getString(R.string.button_cancel)
                            MessageDialog.addButton(dialog, -2, cancel, false, DialogActionCallback(dialog, 6), 12)
                            dialog.show()
                        }, 12)
                        MessageDialog.addButton(confirmDialog, -2, activity.getString(R.string.button_cancel), false, DialogActionCallback(confirmDialog, 4), 4)
                        confirmDialog.show()
                    }
                }
            }
            msgDlg.rootLayout.addView(relinkView)
        }

        msgDlg.show()
    }
}
