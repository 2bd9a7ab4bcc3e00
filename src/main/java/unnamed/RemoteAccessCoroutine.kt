/*
 * Runs one of four small suspend bodies chosen by variant, each a resumable state machine in which
 * label 0 starts the work, label 1 resumes after the single suspension point and any other label
 * is rejected. create copies the captured object into a fresh instance bound to a new
 * continuation, and invoke starts that copy, so each call gets its own label. Variant 0 asks a
 * weakly held activity for a recording correction, variant 1 awaits a request from the bridge's
 * remote access, variant 2 fetches relay nodes from a helper, and variant 3 waits for a channel's
 * job to finish.
 */
package unnamed
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import ai.brironex.MainActivity
import ai.brironex.ui.editor.NativeBridge
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation

/** Four single-argument suspend lambdas sharing one class; [variant] selects the body. */
class RemoteAccessCoroutine(
    @JvmField val captured: Any?,
    continuation: Continuation<*>?,
    @JvmField val variant: Int,
) : CoroutineLambda(1, continuation), Lambda1 {
    /**
     * Resume point: 0 before the first run, 1 once the body has suspended. It is set before each
     * suspending call so that a resume lands in the right branch.
     */
    @JvmField
    var label: Int = 0

    /**
     * Each cast ties one captured type to its variant; any variant above 2 always gets the channel
     * body.
     */
    override fun create(continuation: Continuation<*>): Continuation<*> = when (variant) {
        0 -> RemoteAccessCoroutine(captured as WeakReference<*>, continuation, 0)
        1 -> RemoteAccessCoroutine(captured as NativeBridge, continuation, 1)
        2 -> RemoteAccessCoroutine(captured as TaggedHelper?, continuation, 2)
        else -> RemoteAccessCoroutine(captured as TlsEngineChannel, continuation, 3)
    }

    override fun invoke(continuation: Any?): Any? =
        (create(continuation as Continuation<*>) as RemoteAccessCoroutine).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        var value = result
        when (variant) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(value)
                        // The activity may already be gone; then nothing is corrected.
                        val activity = (captured as WeakReference<*>).get() as MainActivity?
                            ?: return CorrectionChoice.SKIP
                        label = 1
                        value = activity.chooseRecordingCorrection(this)
                        if (value === suspended) return suspended
                    }
                    // On resume, value holds the activity's answer, which then falls through to
                    // the null check below.
                    1 -> ResultUtils.throwOnFailure(value)
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // A null answer is mapped to SKIP, so this variant never returns null after it
                // starts.
                return value as CorrectionChoice? ?: CorrectionChoice.SKIP
            }

            1 -> {
                val bridge = captured as NativeBridge
                return when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(value)
                        val remoteAccess = bridge.remoteAccess
                        label = 1
                        // Returns whatever awaitRequest gives back, whether the suspension marker
                        // or an immediate result; a later resume returns the value it carries.
                        remoteAccess.awaitRequest(bridge, this)
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(value)
                        value
                    }
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }

            2 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(value)
                        // A missing helper and a null node list both fail with the same
                        // remote_access_disabled error, so callers cannot tell the two cases
                        // apart.
                        val helper = captured as TaggedHelper?
                            ?: throw ServiceException("remote_access_disabled", null, null, 6)
                        label = 1
                        value = helper.fetchRelayNodes(this)
                        if (value === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(value)
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return value as String? ?: throw ServiceException("remote_access_disabled", null, null, 6)
            }

            else -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(value)
                        val job = (captured as TlsEngineChannel).job
                        label = 1
                        // Only completion of the job is awaited; its outcome is never read, and
                        // the body always ends with Unit.
                        if (job.join(this) === suspended) return suspended
                    }
                    1 -> ResultUtils.throwOnFailure(value)
                    else -> {
                        Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
        }
    }
}
