/*
 * Two suspend bodies share this class, chosen by the constructor. Variant 0 looks up a scanned
 * code through the API client, first requiring a stored entry whose key matches the account when
 * checkRequired is set, and then shows a confirmation dialog whose callback gets that entry. Any
 * ordinary failure turns loading off, shows a message and runs the close action. Variant 1 runs a
 * connect lambda, sends the outcome over an event channel and suspends until cancelled. It then
 * closes its channel unless that channel has become the current one, and counts down a shared
 * counter. label and saved carry progress and the channel across each suspension.
 */
package unnamed
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import ai.brironex.ui.scan.ScanQRCodeActivity
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation

/**
 * Two suspend lambdas sharing one class: variant 0 handles a scanned QR code,
 * variant 1 opens a connection and keeps it until cancelled.
 */
class QrScanCoroutine : CoroutineLambda, Function2<Any?, Any?, Any?> {
    /**
     * Variant 0 uses 0 and 1 only. Variant 1 uses 0 at start, 1 while connecting, 2 while sending
     * a success, 3 while parked until cancellation and 4 while sending a failure.
     */
    @JvmField
    var label: Int = 0

    /** Value kept across a suspension: the matched entry or the opened channel. */
    @JvmField
    var saved: Any? = null

    @JvmField
    val variant: Int

    /**
     * The captures are untyped and read differently per variant. Variant 0 stores the activity,
     * close action, API client, code and account. Variant 1 stores the connect lambda, event
     * channel, current-channel reference, active counter and completion signal.
     */
    @JvmField
    val firstCapture: Any?

    @JvmField
    val secondCapture: Any?

    @JvmField
    val thirdCapture: Any?

    @JvmField
    val checkRequired: Boolean

    @JvmField
    val fourthCapture: Any?

    @JvmField
    val fifthCapture: Any?

    @JvmField
    var receiverOrCallback: Any?

    constructor(
        checkRequired: Boolean,
        setLoading: LoadingToggle,
        activity: ScanQRCodeActivity,
        onComplete: CloseAction,
        apiClient: MobileApiClient,
        code: ScannedCode,
        account: Account,
        continuation: Continuation<*>?,
    ) : super(2, continuation) {
        variant = 0
        this.checkRequired = checkRequired
        receiverOrCallback = setLoading
        firstCapture = activity
        secondCapture = onComplete
        thirdCapture = apiClient
        fourthCapture = code
        fifthCapture = account
    }

    constructor(
        connect: Function1<Any?, Any?>,
        channel: EventChannel,
        current: AtomicReference<*>,
        checkRequired: Boolean,
        active: AtomicInteger,
        done: CompletableSignal,
        continuation: Continuation<*>?,
    ) : super(2, continuation) {
        variant = 1
        firstCapture = connect
        secondCapture = channel
        thirdCapture = current
        this.checkRequired = checkRequired
        fourthCapture = active
        fifthCapture = done
        // For variant 1 the task scope is filled in by create from the invoke argument.
        receiverOrCallback = null
    }

    override fun create(value: Any?, continuation: Continuation<*>): Continuation<*> = when (variant) {
        0 -> QrScanCoroutine(
            checkRequired,
            receiverOrCallback as LoadingToggle,
            firstCapture as ScanQRCodeActivity,
            secondCapture as CloseAction,
            thirdCapture as MobileApiClient,
            fourthCapture as ScannedCode,
            fifthCapture as Account,
            continuation,
        )

        else -> {
            val coroutine = QrScanCoroutine(
                firstCapture as Function1<Any?, Any?>,
                secondCapture as EventChannel,
                thirdCapture as AtomicReference<*>,
                checkRequired,
                fourthCapture as AtomicInteger,
                fifthCapture as CompletableSignal,
                continuation,
            )
            // Keeps the invoke argument, a task scope, so the body can check that it is still
            // active after connecting.
            coroutine.receiverOrCallback = value
            coroutine
        }
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? =
        (create(scope as CoroutineScope, continuation as Continuation<*>) as QrScanCoroutine)
            .invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val code = fourthCapture as ScannedCode
                val apiClient = thirdCapture as MobileApiClient
                val activity = firstCapture as ScanQRCodeActivity
                val onComplete = secondCapture as CloseAction
                val setLoading = receiverOrCallback as LoadingToggle
                // Labels other than 0 and 1 mean the body was resumed without being started.
                if (label == 0) {
                    ResultUtils.throwOnFailure(result)
                } else if (label != 1) {
                    Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                try {
                    val entry: AccountEntry?
                    val response: Any?
                    if (label == 0) {
                        // When no check is required, entry stays null and is passed on as null to
                        // the confirmation callback.
                        entry = if (checkRequired) {
                            val account = fifthCapture as Account
                            SecureStorage.current().entries()
                                .firstOrNull { (it as AccountEntry).key() == account.key } as AccountEntry?
                        } else {
                            null
                        }
                        // A required but missing entry ends the flow before any network call:
                        // loading off, message shown, close action run.
                        if (checkRequired && entry == null) {
                            setLoading.invoke(false)
                            ToastUtils.showToast(activity, null, activity.getString(2131755681))
                            onComplete.invoke()
                            return Unit
                        }
                        // Saved so that the resume branch can restore the entry after the lookup
                        // suspends.
                        saved = entry
                        label = 1
                        response = apiClient.lookup(code.value, this)
                        if (response === suspended) return suspended
                    } else {
                        entry = saved as AccountEntry?
                        ResultUtils.throwOnFailure(result)
                        response = result
                    }
                    // A lookup result of any other type raises a cast exception, which the catch
                    // below handles like any other failure.
                    val config = response as PlatformConfig
                    setLoading.invoke(false)
                    RecoveryDialogs.showConfirmation(
                        activity,
                        config.title,
                        config.body,
                        ConfirmAddCallback(
                            setLoading,
                            activity,
                            config,
                            code,
                            fifthCapture as Account,
                            apiClient,
                            entry,
                            onComplete,
                        ),
                        onComplete,
                        2131755410,
                    )
                } catch (e: Exception) {
                    setLoading.invoke(false)
                    // Loading is already off before cancellation is rethrown, so the coroutine
                    // ends as cancelled without showing the error message or running the close
                    // action.
                    if (e is CancellationException) {
                        throw e
                    }
                    ToastUtils.showToast(activity, null, activity.getString(2131755409))
                    onComplete.invoke()
                }
                return Unit
            }

            else -> {
                val job: JobState = fifthCapture as CompletableSignal
                val active = fourthCapture as AtomicInteger
                val current = thirdCapture as AtomicReference<*>
                val sender: EventSender = secondCapture as EventChannel
                // Any label outside 0..4 means a resume without a start.
                if (label !in 0..4) {
                    Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (label == 0) {
                    ResultUtils.throwOnFailure(result)
                }
                // From label 2 on, the channel was saved before suspending and is restored here;
                // before that, no channel exists yet.
                var channel: ByteChannelHolder? = if (label >= 2) saved as ByteChannelHolder? else null
                try {
                    if (label == 4) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        try {
                            if (label == 2) {
                                ResultUtils.throwOnFailure(result)
                            } else if (label == 3) {
                                ResultUtils.throwOnFailure(result)
                                // A resume at label 3 never continues normally: it either rethrows
                                // the resume failure, such as cancellation, or throws here.
                                throw NoValueException()
                            } else {
                                val scope = receiverOrCallback as CoroutineScope
                                val connected: Any?
                                if (label == 0) {
                                    val connect = firstCapture as Function1<Any?, Any?>
                                    // The scope is kept in the field across the connect suspension
                                    // because it is read again on resume.
                                    receiverOrCallback = scope
                                    label = 1
                                    connected = connect.invoke(this)
                                    if (connected === suspended) return suspended
                                } else {
                                    ResultUtils.throwOnFailure(result)
                                    connected = result
                                }
                                val outcome = connected as ClientFactory
                                channel = outcome.channel
                                // Stops here if the scope is no longer active, before any outcome
                                // is sent; the outer handler still closes the channel.
                                scope.ensureActive()
                                receiverOrCallback = null
                                saved = channel
                                label = 2
                                // The success outcome wraps the whole connect result; after the
                                // send, label 2 resumes into the endless wait below.
                                if (sender.send(ConnectionOutcome(outcome), this) === suspended) return suspended
                            }
                            // Keeps the connection until this coroutine is cancelled.
                            receiverOrCallback = null
                            saved = channel
                            label = 3
                            CoroutineWaits.suspendForever(this)
                            return suspended
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            receiverOrCallback = null
                            saved = channel
                            label = 4
                            // Other failures are reported as a failure outcome, and after that
                            // send the body falls through to the normal cleanup.
                            if (sender.send(ConnectionOutcome(ConnectionFailure(e)), this) === suspended) {
                                return suspended
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Any throwable runs the same cleanup as a normal finish before it is
                    // rethrown.
                    if (channel != null && current.get() !== channel) {
                        channel.close()
                    }
                    // Only when checkRequired is set does this coroutine count against active, and
                    // the one that brings it to zero completes the shared signal. Example: active
                    // at 2 drops to 1 with no signal, then the next finish drops it to 0 and
                    // completes it.
                    if (checkRequired && active.decrementAndGet() == 0) {
                        job.complete(Unit)
                    }
                    throw e
                }
                // A channel that was not handed over as the current one is closed here.
                if (channel != null && current.get() !== channel) {
                    channel.close()
                }
                if (checkRequired && active.decrementAndGet() == 0) {
                    job.complete(Unit)
                }
                return Unit
            }
        }
    }
}
