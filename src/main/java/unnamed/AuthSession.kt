/*
 * Keeps one enterprise profile's session fresh for a single mobile account. Construction captures
 * the current profile entry as a baseline and throws if the account is not current or has no id.
 * acquire runs under the lock. It checks that the account and the entry still match that baseline,
 * refreshes the session through the invoker when needed, and checks all of it again before it
 * returns a freshly read entry. A 401 during refresh sets a flag that makes every later acquire
 * fail.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex

import java.time.Instant
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class AuthSession(
    val storage: AccountStorage,
    val vault: AccountVault,
    val account: Account,
    val sessionInvoker: SessionInvoker,
) {
    val clock: () -> Long = System::currentTimeMillis
    val mutex = Mutex()
    /**
     * Captured once; currentEntry compares every later read against this snapshot.
     */
    val profile: ProfileEntry = currentProfile()
    /**
     * Set only on a 401, and nothing shown clears it, so this instance stays unusable afterwards.
     */
    var reconnectRequired = false

    // Refreshes the session under the lock unless the requested id differs or the session is still valid for over a minute.
    suspend fun acquire(requestedId: String?): ProfileEntry {
        mutex.lock()
        try {
            currentCoroutineContext().ensureActive()
            check(!reconnectRequired) { "Enterprise session requires reconnection" }
            val current = currentEntry()
            val session = current.tokens
            // A request for some other session id returns the entry unchanged. When the id equals
            // the current one, the expiry test below is skipped and a refresh always happens.
            if (requestedId != null && requestedId != session.sessionId) return current
            // For example, expiresAt at 1_000_090_000 ms with clock 1_000_000_000 gives
            // 1_000_090_000 > 1_000_060_000, so no refresh. At clock 1_000_040_000 it refreshes.
            if (
                requestedId == null &&
                Instant.parse(session.accessExpiresAt).toEpochMilli() > clock() + 60_000L
            ) return current
            val token = storage.getRefreshRequestId(current.id, session)
            val result = try {
                sessionInvoker.invoke(current.config, session, token)
            } catch (error: ApiException) {
                if (error.code == 401) reconnectRequired = true
                throw error
            }
            // The refresh suspended, so cancellation, the active account and the stored session
            // are checked again. A mismatch throws even though the refresh already ran.
            currentCoroutineContext().ensureActive()
            check(isActive()) { "Mobile account changed" }
            check(storage.refreshTokens(current.id, current.tokens, token, result)) {
                "Mobile session changed"
            }
            // Read again so the caller gets the stored, refreshed session, checked against the
            // baseline.
            return currentEntry()
        } finally {
            // The finally runs on every exit, including early returns and thrown errors.
            mutex.unlock(null)
        }
    }

    fun isActive(): Boolean = vault.isCurrent(account)

    fun currentProfile(): ProfileEntry {
        check(isActive()) { "Mobile account changed" }
        val accountId = checkNotNull(account.activeAccountId) { "Enterprise account required" }
        // first throws NoSuchElementException when no stored entry has this account id.
        return storage.accounts.first { it.id == accountId }
    }

    /**
     * Only the phone's device id at the platform, the config and the subject must match, so session
     * id and expiry may change between calls.
     */
    fun currentEntry(): ProfileEntry {
        val current = currentProfile()
        check(
            current.mobileDeviceId == profile.mobileDeviceId &&
                current.config == profile.config &&
                current.subjectId == profile.subjectId,
        ) { "Mobile session changed" }
        return current
    }
}

/** The platform's token refresh that a session is made with (the first commit hands it ConnectionFactory.refresh). */
interface SessionInvoker {
    suspend fun invoke(settings: PlatformConfig, session: Session2, requestId: String): Session2
}
