/*
 * Drives three suspend bodies around a remote connection, picked by the constructor that built the
 * instance: variant 0 collects the connection's message-bus events with a collector bound to a
 * target connection, variant 1 issues a remoteWeb.listen call with a timeout, and variant 2 sleeps
 * until shortly before a deadline and then refreshes a registry entry. Each body is a state
 * machine on label, which is advanced before every suspending call so that a resume continues past
 * that call. create rebuilds an instance from the captured fields for each invocation, and only
 * variant 1 keeps the lambda argument, storing the client in extra.
 */
package unnamed
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Two-argument suspend lambdas around the remote web listener; [variant] selects the body. */
class RemoteListenCoroutine : CoroutineLambda, Lambda2 {
    @JvmField
    var label: Int = 0

    @JvmField
    val variant: Int

    /**
     * Variant 0 passes it to the collector, variant 1 uses it as the call timeout, and variant 2
     * treats it as a deadline on the registry clock.
     */
    @JvmField
    val millis: Long

    /**
     * The connection for variants 0 and 1, the registry for variant 2. extra holds the target
     * connection, the client or the registry key, depending on variant.
     */
    @JvmField
    val captured: Any?

    @JvmField
    var extra: Any?

    constructor(
        connection: RemoteConnection,
        millis: Long,
        target: RemoteConnection,
        continuation: Continuation<*>?,
    ) : super(2, continuation) {
        variant = 0
        captured = connection
        this.millis = millis
        extra = target
    }

    constructor(
        millis: Long,
        registry: ConnectionRegistry,
        key: String,
        continuation: Continuation<*>?,
    ) : super(2, continuation) {
        variant = 2
        this.millis = millis
        captured = registry
        extra = key
    }

    constructor(
        connection: RemoteConnection,
        millis: Long,
        continuation: Continuation<*>?,
    ) : super(2, continuation) {
        variant = 1
        captured = connection
        this.millis = millis
        extra = null
    }

    /**
     * The value argument is used only by variant 1; variants 0 and 2 ignore what invoke passes.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<*> = when (variant) {
        0 -> RemoteListenCoroutine(
            captured as RemoteConnection,
            millis,
            extra as RemoteConnection,
            continuation,
        )

        1 -> {
            val coroutine = RemoteListenCoroutine(captured as RemoteConnection, millis, continuation)
            coroutine.extra = value
            coroutine
        }

        else -> RemoteListenCoroutine(millis, captured as ConnectionRegistry, extra as String, continuation)
    }

    override fun invoke(arg: Any?, continuation: Any?): Any? = when (variant) {
        0 -> {
            (create(arg as CoroutineScope, continuation as Continuation<*>) as RemoteListenCoroutine)
                .invokeSuspend(Unit)
            COROUTINE_SUSPENDED
        }

        // Variant 1 receives the client as its argument rather than a task scope.
        1 -> (create(arg as RpcClient, continuation as Continuation<*>) as RemoteListenCoroutine)
            .invokeSuspend(Unit)

        else -> (create(arg as CoroutineScope, continuation as Continuation<*>) as RemoteListenCoroutine)
            .invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val bus = (captured as RemoteConnection).messageBus
                        val collector = ListenCollector(millis, extra as RemoteConnection)
                        label = 1
                        // Collection is expected never to finish normally; if it returns, reaching
                        // the end of this branch is treated as unreachable.
                        if (bus.events.collect(collector, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                Errors.failUnreachable()
                return null
            }

            1 -> {
                val client = extra as RpcClient?
                return when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val params: JSONObject = RemoteConnection.listenParams(captured as RemoteConnection)
                        // Clears the client reference before suspending, so the suspended instance
                        // no longer holds it; this run still has it in the local.
                        extra = null
                        label = 1
                        // Returns the call's result or the suspension marker directly; a resume at
                        // label 1 returns the value it carries.
                        client!!.call("remoteWeb.listen", params, millis, this)
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        result
                    }
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }

            else -> {
                val registry = captured as ConnectionRegistry
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        // Wakes one minute before the deadline, but waits at least one second.
                        val remaining = millis - (registry.clock.invoke() as Number).toLong() - 60000L
                        // Example: with millis 300000 and the clock at 200000, remaining is 40000
                        // ms; with the clock at 250000, remaining is -10000 and the wait becomes
                        // 1000.
                        val wait = if (remaining < 1000L) 1000L else remaining
                        label = 1
                        if (CoroutineWaits.sleep(wait, this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        return Unit
                    }
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val key = extra as String
                label = 2
                // Label 2 marks the refresh, so a resume after it returns Unit through the label 2
                // branch.
                if (ConnectionRegistry.refresh(registry, key, this) === suspended) return suspended
                return Unit
            }
        }
    }
}
