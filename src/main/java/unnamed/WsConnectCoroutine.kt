/*
 * Runs one of two coroutine bodies as a manual suspend state machine: a connection watchdog or a
 * ticket-and-connect step. invoke builds a fresh instance through create and drives invokeSuspend
 * with an initial success, and label records that the single suspension point was passed, so a
 * resume continues after it. Both bodies compare the renewer's current generation with the
 * captured one, so steps from an outdated attempt change nothing. After opening a socket, the
 * connect body replaces the renewer's job with a new kind 0 watchdog, and any failure other than
 * cancellation goes to HubSocketClient.fail.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Request
import org.json.JSONObject

/**
 * Coroutine body shared by two tasks of [HubSocketClient], selected by [kind]:
 * kind 0 waits ten seconds and reports a failure when the connection of
 * [generation] has not reached "connected"; kind 1 fetches a connection
 * ticket and opens the WebSocket.
 */
internal class WsConnectCoroutine(
    private val renewer: HubSocketClient,
    private val generation: Int,
    continuation: Continuation<Any?>?,
    private val kind: Int,
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Holds 0 before the first step and 1 after suspending at the delay or the ticket request. Any
     * other value makes invokeSuspend throw.
     */
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val next = completion as Continuation<Any?>
        // Copies renewer, generation and kind into a new instance, so every started coroutine runs
        // with its own label from 0.
        return when (kind) {
            0 -> WsConnectCoroutine(renewer, generation, next, 0)
            else -> WsConnectCoroutine(renewer, generation, next, 1)
        }
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return when (kind) {
            // The scope argument is not used. The Unit result only passes through getOrThrow in
            // the first step.
            0 -> (create(scope, continuation) as WsConnectCoroutine).invokeSuspend(Result.success(Unit))
            else -> (create(scope, continuation) as WsConnectCoroutine).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // label is set before the delay starts, so when the delay resumes this
                        // object, invokeSuspend takes the label 1 branch and then runs the
                        // generation check.
                        val waited = (suspend { delay(10000L) }).startCoroutineUninterceptedOrReturn(this)
                        if (waited === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // A cancelled delay comes back as an exception and is rethrown here, so a
                    // watchdog cancelled through renewer.job never reaches the check.
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Still waiting on the same connection attempt after the timeout: treat it as failed.
                if (renewer.generation == generation && renewer.status != "connected") {
                    // Passes null because this failure is a timeout, not a thrown exception.
                    HubSocketClient.fail(renewer, generation, null)
                }
                return Unit
            }
            else -> {
                val apiClient = renewer.apiClient
                // Both values are locals, so on a resume they start empty and are refilled from
                // result.
                var response: Any? = null
                var error: Exception? = null
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val body = JSONObject()
                            // Set before the request, so a resume lands in branch 1 with the
                            // response as result.
                            label = 1
                            response = (suspend {
                                apiClient.requestJson("POST", "/v1/mobile/connections/tickets", body)
                            }).startCoroutineUninterceptedOrReturn(this)
                            if (response === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (e: Exception) {
                            // An exception thrown synchronously by the request is kept, so it
                            // takes the same failure path as one delivered on resume.
                            error = e
                        }
                    }
                    1 -> try {
                        response = result.getOrThrow()
                    } catch (e: Exception) {
                        error = e
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (error == null) {
                    try {
                        // A response of another type throws ClassCastException, which the catch
                        // below reports.
                        val ticket = response as JSONObject
                        val account = apiClient.session.currentEntry()
                        // The timestamp is in whole seconds, for example 5999 ms becomes 5.
                        HubSocketClient.applyTicket(ticket, account, System.currentTimeMillis() / 1000L)
                        // These conditions are checked again because the request was awaited. If
                        // the renewer stopped, moved to a newer generation or logged out in the
                        // meantime, the ticket is still applied but no socket is opened.
                        if (renewer.shouldConnect && renewer.generation == generation && apiClient.session.isActive()) {
                            val baseUrl = HubClient.baseUrl(account)
                            val builder = Request.Builder()
                            // Only an https prefix becomes wss, and other schemes pass through
                            // unchanged before the path is appended.
                            builder.url(baseUrl.replace("https://", "wss://") + "/v1/mobile/connections/ws")
                            builder.addHeader("Authorization", "Bearer " + ticket.getString("ticket"))
                            val request = builder.build()
                            renewer.socket = renewer.wsClient.newWebSocket(request, WsConnectionListener(renewer, generation))
                            // Cancelling the previous watchdog first means only the newest
                            // attempt's watchdog can report a timeout.
                            renewer.job?.cancel(null)
                            // Watchdog that fails this attempt if it does not connect in time.
                            @Suppress("UNCHECKED_CAST")
                            val watchdog = WsConnectCoroutine(renewer, generation, null, 0) as suspend CoroutineScope.() -> Unit
                            renewer.job = renewer.scope.launch(block = watchdog)
                        }
                    } catch (e: Exception) {
                        error = e
                    }
                }
                // Cancellation is excluded so that cancelling the scope or job is not reported as
                // a connection failure.
                if (error != null && error !is CancellationException) {
                    HubSocketClient.fail(renewer, generation, error)
                }
                return Unit
            }
        }
    }
}
