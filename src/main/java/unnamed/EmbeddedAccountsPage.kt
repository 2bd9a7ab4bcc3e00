/*
 * A page that lists the phone's accounts. After an unbind, the main screen returns to Settings and
 * asks the page on screen to show the accounts, with whether the local clean-up failed; with no
 * routed page on screen that is the main screen itself (MainActivity.showAccountsAfterUnbind, the
 * first commit's onRecoveryChecked: the account list, and a notice when the clean-up failed).
 */
package unnamed

interface EmbeddedAccountsPage {
    fun showAccountsAfterUnbind(cleanupFailed: Boolean)
}
