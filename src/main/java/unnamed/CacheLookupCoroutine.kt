/*
 * Builds a DesktopRemoteClient for one linked account once the link manager is ready.
 * invokeSuspend waits on awaitReady, then reads the account stored under requestKey, the current
 * connection and connectedAt. When a connection exists, it runs a ConnectionQuery on that
 * connection's context to get a Long, keeping the earlier reads in fields across that second
 * suspension. All of this feeds one RunSyncCoroutine, which the client's task and request objects
 * share.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Waits for the [DeviceLinkManager] and builds a [DesktopRemoteClient] for the
 * account stored under [requestKey].
 */
internal class CacheLookupCoroutine(
    @JvmField val manager: DeviceLinkManager,
    @JvmField val requestKey: Any?,
    continuation: Continuation<*>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    /**
     * connection, connectedAt and account hold the reads made before the query suspends, and they
     * are restored when label is 2.
     */
    @JvmField var connection: RemoteConnection? = null
    @JvmField var connectedAt: Long = 0
    @JvmField var label: Int = 0
    @JvmField var account: LinkedAccount? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        return CacheLookupCoroutine(manager, requestKey, completion)
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value as CoroutineScope, completion as Continuation<*>) as CacheLookupCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val key = requestKey
        val linkManager = manager
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val since: Long
        val activeConnection: RemoteConnection?
        val elapsed: Long?
        val linkedAccount: LinkedAccount?
        if (label == 2) {
            since = connectedAt
            activeConnection = connection
            linkedAccount = account
            ResultChecks.throwOnFailure(result)
            elapsed = result as Long?
        } else {
            if (label == 0) {
                ResultChecks.throwOnFailure(result)
                label = 1
                if (linkManager.awaitReady(this) === suspended) {
                    return suspended
                }
            } else if (label == 1) {
                ResultChecks.throwOnFailure(result)
            } else {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            linkedAccount = linkManager.accounts.get(key) as LinkedAccount?
            activeConnection = linkManager.connection
            since = linkManager.connectedAt
            // With no connection there is nothing to query, so elapsed stays null and the client
            // is built without a second suspension.
            if (activeConnection == null) {
                elapsed = null
            } else {
                account = linkedAccount
                connection = activeConnection
                connectedAt = since
                label = 2
                val measured = CoroutineLauncher.withContext(activeConnection.context, ConnectionQuery(activeConnection, null, 0), this)
                if (measured === suspended) {
                    return suspended
                }
                elapsed = measured as Long?
            }
        }
        val sync = RunSyncCoroutine(since, activeConnection, linkedAccount, linkManager, elapsed, requestKey, null)
        val task = SuspendTask2(sync, activeConnection, null, 24)
        // accountId is null when no account is stored under the key.
        return DesktopRemoteClient(
            linkedAccount?.accountId,
            linkManager.currentAccountId,
            sync,
            task,
            ConnectionCloser(activeConnection, null),
            ConnectionRequest(sync, activeConnection, key, null)
        )
    }
}
