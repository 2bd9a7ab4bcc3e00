/*
 * A page that lists the phone's accounts inside the Settings destination. After an unbind, the
 * main screen returns to Settings and asks the page on screen to show the accounts, with whether
 * the local clean-up failed. No page of this program implements it yet.
 */
package unnamed

interface EmbeddedAccountsPage {
    fun showAccountsAfterUnbind(cleanupFailed: Boolean)
}
