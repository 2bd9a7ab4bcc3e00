/*
 * What the app-update dialog shows (UpdateDialogPresenter.showState): nothing, a failed check
 * (shown only for a check the user asked for), a newer release, "up to date", or an update that
 * the store offers.
 */
package unnamed

interface DialogState

object NoneState : DialogState

data class ErrorState(@JvmField val userInitiated: Boolean) : DialogState

object UpToDateState : DialogState

object UpdateAvailableState : DialogState

/** A release of the Android app: its version name and release notes ("markdown" or plain text). */
data class UpdateInfo(@JvmField val version: String, @JvmField val notes: String, @JvmField val notesFormat: String)
