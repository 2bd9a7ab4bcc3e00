/*
 * Runs nine suspendable tasks in one class. Each is written as a resumable step machine picked by
 * caseId. label records where a task paused, and the p1..p7 slots hold its inputs plus any locals
 * that must survive a suspension. create copies the captured slots into a fresh instance for a new
 * completion, and invoke builds that instance and starts invokeSuspend. Each resume re-enters
 * invokeSuspend at the branch chosen by label. The tasks cover image loading with a memory-cache
 * write, parallel capture uploads, connecting a desktop and reporting to a bridge callback, a sync
 * batch, a permission popup, a prompt check, a mutex-guarded fetch and a token-then-request run.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed
import coil.ComponentRegistry
import coil.RealImageLoader
import coil.intercept.EngineInterceptor
import coil.request.SuccessResult

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.main.MainViewModel
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import coil.EventListener
import coil.memory.MemoryCache
import coil.request.ImageRequest
import coil.request.Options
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

/**
 * Several suspending tasks sharing one class; [caseId] selects the task and
 * the fields p1..p7 hold the values each task captured or keeps across suspensions.
 */
internal class BrironexTaskCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the running task. It is 0 on first entry and is set just before each
     * suspending call so the next invokeSuspend continues after it. Any value a task does not
     * expect ends in the resume-before-invoke branch.
     */
    @JvmField var label: Int = 0
    /**
     * Fixed by whichever constructor is used, and chooses the branch in create, invoke and
     * invokeSuspend. Value 8 belongs to the request-runner task, which the else branches handle.
     */
    @JvmField val caseId: Int
    @JvmField var p1: Any? = null
    @JvmField var p2: Any? = null
    @JvmField var p3: Any? = null
    @JvmField var p4: Any? = null
    @JvmField var p5: Any? = null
    /**
     * The only slot declared val. Every constructor sets it once, and create passes it on as the
     * captured value.
     */
    @JvmField val p6: Any?
    @JvmField var p7: Any? = null

    /**
     * Image task 1. Slots are filled out of parameter order, and create case 1 reads p1, p5, p7,
     * p2, p6, p3 and p4 back into the same positions.
     */
    constructor(engine: EngineInterceptor, request: ImageRequest, data: Any?, options: Options, listener: EventListener, cacheKey: MemoryCache.Key?, chain: zp?, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 1
        p1 = engine
        p5 = request
        p7 = data
        p2 = options
        p6 = listener
        p3 = cacheKey
        p4 = chain
    }

    /**
     * Builds a fresh instance carrying the same captured slots. Only tasks 2, 4 and 8 keep value,
     * storing it in p7 after construction, because their constructors do not take it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        val captured = p6
        when (caseId) {
            0 -> return BrironexTaskCoroutine(p1 as EngineInterceptor, p2 as Ref.ObjectRef<*>, p3 as Ref.ObjectRef<*>, p5 as ImageRequest, p7, p4 as Ref.ObjectRef<*>, captured as EventListener, completion)
            1 -> return BrironexTaskCoroutine(p1 as EngineInterceptor, p5 as ImageRequest, p7, p2 as Options, captured as EventListener, p3 as MemoryCache.Key?, p4 as zp?, completion)
            2 -> {
                // Tasks 2 and 4 go through the shared six-slot constructor with an explicit
                // caseId, so the slots stay in their original order.
                val task = BrironexTaskCoroutine(p1 as List<*>, p2 as UploadTracker, p3 as MainActivity, p4 as MainViewModel, p5 as CaptureUploadTarget,
                        captured as Map<*, *>, completion, 2)
                task.p7 = value
                return task
            }
            // Task 3 moves the bridge from p7 back into the first parameter, and that constructor
            // stores it in p7 again.
            3 -> return BrironexTaskCoroutine(p7 as NativeBridge, p2 as Ref.ObjectRef<*>, captured as JSONObject, completion)
            4 -> {
                val task = BrironexTaskCoroutine(p1 as PermissionPromptManager, p2 as List<*>, p3 as Map<*, *>, p4 as ConcurrentHashMap<*, *>, p5 as SyncListener,
                        captured as ConcurrentHashMap.KeySetView<*, *>, completion, 4)
                task.p7 = value
                return task
            }
            5 -> return BrironexTaskCoroutine(p2 as r60, p3 as PermissionPromptManager, p4 as Function0<*>, p5 as String, p7 as jg1, captured as Ref.BooleanRef, completion)
            6 -> return BrironexTaskCoroutine(p1 as DesktopRemoteClient, p3 as PermissionPromptManager, p2 as Ref.ObjectRef<*>, p4 as SessionStore, p5 as Function0<*>, p7 as String, captured as jg1, completion)
            7 -> return BrironexTaskCoroutine(p5 as GitHubClient, p7 as String, captured as String, completion)
            else -> {
                val task = BrironexTaskCoroutine(p2 as RequestRunner, p3 as RequestConfig, p4 as SessionStore, p5 as kg1, captured as jg1, completion)
                task.p7 = value
                return task
            }
        }
    }

    /**
     * Casts the argument to CoroutineScope for tasks 0 to 7 and to String? for task 8. It then runs the new
     * instance's first step, passing x63.a as the initial result.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val unit = Unit
        when (caseId) {
            0, 1, 2, 3, 4, 5, 6, 7 -> return (create(value as CoroutineScope, completion as Continuation<*>) as BrironexTaskCoroutine).invokeSuspend(unit)
            else -> return (create(value as String?, completion as Continuation<*>) as BrironexTaskCoroutine).invokeSuspend(unit)
        }
    }

    /**
     * Dispatches on caseId and then on label. Every branch passes result to ResultChecks.throwOnFailure before using it.
     * A label outside the expected range calls Failures.illegalState with the resume-before-invoke message and
     * returns null.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (caseId) {
            // Image task 0 unwraps the components, fetcher and options held in Ref.ObjectRef wrappers
            // through their element fields and hands everything to EngineInterceptor.a. Whatever that returns goes
            // straight back, and on resume label 1 returns the result unchanged.
            0 -> {
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val engine = p1 as EngineInterceptor
                        val components = (p2 as Ref.ObjectRef<*>).element as ComponentRegistry
                        val fetcher = (p3 as Ref.ObjectRef<*>).element as ax
                        val request = p5 as ImageRequest
                        val data = p7
                        val options = (p4 as Ref.ObjectRef<*>).element as Options
                        val listener = p6 as EventListener
                        label = 1
                        return EngineInterceptor.a(engine, components, fetcher, request, data, options, listener, this)
                    }
                    1 -> {
                        ResultChecks.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }

            // Image task 1 runs EngineInterceptor.b, then registers component callbacks, and may write the
            // produced bitmap into Coil's memory cache before building the SuccessResult result.
            1 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val executed: Any?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val engine = p1 as EngineInterceptor
                        val request = p5 as ImageRequest
                        val data = p7
                        val options = p2 as Options
                        val listener = p6 as EventListener
                        label = 1
                        executed = EngineInterceptor.b(engine, request, data, options, listener, this)
                        // Returning the marker leaves label at 1, so the resume lands in the
                        // branch below with the finished value.
                        if (executed === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        ResultChecks.throwOnFailure(result)
                        executed = result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                val outcome = executed as EngineInterceptor.ExecuteResult
                val callbacks = (p1 as EngineInterceptor).b
                // Runs under the callbacks lock. When callbacks.c.get() gives a RealImageLoader and A is
                // still null, its context is saved in A and registered. When it gives null,
                // callbacks.b() runs instead. The A check keeps later loads from registering the
                // same callbacks twice.
                synchronized(callbacks) {
                    val loader = callbacks.c.get() as RealImageLoader?
                    if (loader != null) {
                        if (callbacks.A == null) {
                            val context = loader.a
                            callbacks.A = context
                            context.registerComponentCallbacks(callbacks)
                        }
                    } else {
                        callbacks.b()
                    }
                }
                val cacheHolder = (p1 as EngineInterceptor).d
                val cacheKey = p3 as MemoryCache.Key?
                var cached = false
                // The cache write happens only when the request's memory cache policy allows writes, a memory cache
                // and a cache key both exist, and the result is a BitmapDrawable with a non-null
                // bitmap. Any other drawable skips caching.
                if ((p5 as ImageRequest).memoryCachePolicy.writeEnabled) {
                    val memoryCache = (cacheHolder.A as RealImageLoader).c.value as MemoryCache?
                    if (memoryCache != null && cacheKey != null) {
                        val drawable = outcome.drawable as? BitmapDrawable
                        if (drawable != null) {
                            val bitmap = drawable.bitmap
                            if (bitmap != null) {
                                // The extras stored with the entry always include whether the
                                // bitmap was sampled, and include the disk cache key only when
                                // outcome.d is non-null.
                                val extras = LinkedHashMap<String, Any>()
                                extras["coil#is_sampled"] = outcome.isSampled
                                val diskCacheKey = outcome.diskCacheKey
                                if (diskCacheKey != null) {
                                    extras["coil#disk_cache_key"] = diskCacheKey
                                }
                                // The key is rebuilt from the request key's string and its extras
                                // passed through vq0.J, and the stored extras get the same
                                // treatment.
                                memoryCache.a.l(MemoryCache.Key(cacheKey.key, vq0.J(cacheKey.extras)), bitmap, vq0.J(extras))
                                cached = true
                            }
                        }
                    }
                }
                // The result carries the cache key only when the bitmap was actually written, so a
                // skipped write reports null. The last flag is true only when a chain exists and
                // its A is set.
                val chain = p4 as zp?
                return SuccessResult(outcome.drawable, p5 as ImageRequest, outcome.dataSource, if (cached) p3 as MemoryCache.Key? else null, outcome.diskCacheKey, outcome.isSampled, chain != null && chain.A)
            }

            // Upload task. It starts one child job per capture in scope p7, each running
            // CaptureUploadTask with the shared tracker, activity, model, target and results map,
            // then suspends in awaitAllJobs on the list of jobs.
            2 -> {
                val scope = p7 as CoroutineScope?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val items = p1 as List<*>
                        val tracker = p2 as UploadTracker
                        val activity = p3 as MainActivity
                        val model = p4 as MainViewModel
                        val target = p5 as CaptureUploadTarget
                        val results = p6 as Map<*, *>
                        val uploads = ArrayList<Any?>(iv.X(items))
                        for (item in items) {
                            // Each item must be a q53 carrying the capture Uri in c and its
                            // CaptureMeta in A, otherwise the cast throws.
                            val entry = item as q53
                            val uri = entry.c as Uri
                            val meta = entry.A as CaptureMeta
                            uploads.add(CoroutineLauncher.async(scope!!, Dispatchers.IO, CaptureUploadTask(uri, meta, tracker, activity, model, target, results, null), 2))
                        }
                        // The scope is dropped before suspending so the paused task no longer
                        // holds it, since only the label-1 branch runs after this.
                        p7 = null
                        label = 1
                        return awaitAllJobs(uploads, this)
                    }
                    1 -> {
                        ResultChecks.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }

            // Desktop connect task. It gets a DesktopRemoteClient from the bridge's
            // gatewayProvider, connects to the desktop named by bound_desktop_id in params, and
            // reports success or a failure JSON to the bridge callback whose id is callbackRef.element.
            3 -> {
                val callbackRef = p2 as Ref.ObjectRef<*>
                val bridge = p7 as NativeBridge
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val client: DesktopRemoteClient
                var failure: Exception? = null
                var receiver = bridge
                var target = bridge
                lateinit var callbackId: String
                var response: Any? = null
                when (label) {
                    // Labels 0 and 1 share this branch. Label 0 asks the provider and may suspend,
                    // and label 1 takes the provided client from result. The provider call sits
                    // outside the try, so its errors are not turned into a callback.
                    0, 1 -> {
                        val provided: Any?
                        if (label == 0) {
                            ResultChecks.throwOnFailure(result)
                            val provider = bridge.gatewayProvider
                            label = 1
                            provided = provider.invoke(this)
                            if (provided === suspended) {
                                return suspended
                            }
                        } else {
                            ResultChecks.throwOnFailure(result)
                            provided = result
                        }
                        client = provided as DesktopRemoteClient
                        try {
                            callbackId = callbackRef.element as String
                            // getString throws when bound_desktop_id is missing, and that lands in
                            // the catch below and becomes a failure payload.
                            val desktopId = (p6 as JSONObject).getString("bound_desktop_id")
                            // Client, bridge and callback id are saved in p1 and p3 to p5 so the
                            // label-2 branch can restore them after connectDesktop suspends.
                            p1 = client
                            p3 = bridge
                            p4 = callbackId
                            p5 = bridge
                            label = 2
                            response = client.connectDesktop(desktopId, this)
                        } catch (e: Exception) {
                            failure = e
                        }
                        // Only a call that succeeded and suspended returns here. A thrown error or
                        // an immediate response falls through to reporting.
                        if (failure == null && response === suspended) {
                            return suspended
                        }
                    }
                    2 -> {
                        target = p5 as NativeBridge
                        callbackId = p4 as String
                        receiver = p3 as NativeBridge
                        client = p1 as DesktopRemoteClient
                        try {
                            ResultChecks.throwOnFailure(result)
                            response = result
                        } catch (e: Exception) {
                            failure = e
                        }
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // On success, target.success(response) is sent to callbackId. An exception while
                // building or sending it is treated like a connect failure.
                if (failure == null) {
                    try {
                        receiver.callback(callbackId, target.success(response))
                    } catch (e: Exception) {
                        failure = e
                    }
                }
                val error = failure
                if (error != null) {
                    // Cancellation is rethrown rather than reported, so a cancelled connect sends
                    // no callback at all.
                    if (error is CancellationException) {
                        throw error
                    }
                    // The callback id is re-read from callbackRef because callbackId may never
                    // have been assigned when the failure happened.
                    val failedCallbackId = callbackRef.element as String
                    val emptyData = vf0.c
                    val accountId = client.accountId
                    var payload: String? = null
                    // Same account still signed in: report the desktop problem; otherwise the account changed.
                    if (accountId != null && !accountId.isBlank() && accountId == client.currentAccountId.invoke()) {
                        // Example: with the same signed-in account and error code desktop_unbound,
                        // the payload is code 400 with message desktop_unbound. Any other code,
                        // such as a timeout, becomes desktop_unavailable. A GatewayException coded
                        // account_changed, a null or blank accountId, or a different current
                        // account all fall through to the 401 Account changed payload.
                        val code = (error as? GatewayException)?.code
                        if (code != "account_changed") {
                            val reason = Errors.codeOf(error)
                            val message = if (!oa.v0(arrayOf("desktop_changed", "desktop_unbound")).contains(reason)) "desktop_unavailable" else reason
                            val desktopFailure = FormatHelper.jsonObjectOf("code", 400, "status", "failed").put("data", wu0.s(emptyData))
                            desktopFailure.put("message", message)
                            payload = desktopFailure.toString()
                        }
                    }
                    if (payload == null) {
                        val accountChanged = FormatHelper.jsonObjectOf("code", 401, "status", "failed").put("data", wu0.s(emptyData))
                        accountChanged.put("message", "Account changed")
                        payload = accountChanged.toString()
                    }
                    bridge.callback(failedCallbackId, payload)
                }
                return Unit
            }

            // Sync task. It passes the entries through gv.Q0 and then gv.N0, and builds a
            // SyncBatch from the host activity, scope p7, the keys of the p3 map, the pending map,
            // the listener and the handled set. It returns what batch.execute returns, suspending
            // there if that call does.
            4 -> {
                val scope = p7 as CoroutineScope?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val host = (p1 as PermissionPromptManager).activity
                        val entries = p2 as List<*>
                        val distinctEntries = gv.N0(gv.Q0(entries))
                        val keys = (p3 as Map<*, *>).keys
                        val pending = p4 as ConcurrentHashMap<*, *>
                        val listener = p5 as SyncListener
                        val handled = p6 as ConcurrentHashMap.KeySetView<*, *>
                        val batch = SyncBatch(host, scope!!, distinctEntries, keys, pending, listener, handled)
                        p7 = null
                        label = 1
                        return batch.execute(this)
                    }
                    1 -> {
                        ResultChecks.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
            }

            // Permission prompt task. It returns unit at once unless job.d() holds and
            // shouldPrompt agrees for this key and state. Otherwise it shows a popup titled with
            // push_permission_title, anchored to the view from anchorProvider when one is set.
            5 -> {
                val unit = Unit
                val job = p2 as r60
                val manager = p3 as PermissionPromptManager
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                lateinit var failure: Throwable
                lateinit var cleanup: Function0<*>
                if (label == 0) {
                    ResultChecks.throwOnFailure(result)
                    if (!job.d() || !PermissionPromptManager.shouldPrompt(p4 as Function0<*>, manager, p5 as String, p7 as jg1)) {
                        return unit
                    }
                    val host = manager.activity
                    val title = host.getString(R.string.push_permission_title)
                    val anchorProvider = manager.anchorProvider
                    val anchor = if (anchorProvider != null) anchorProvider.invoke() as View? else null
                    val handled = p6 as Ref.BooleanRef
                    val popup = ToastUtils.showToast(host, null, title, anchor, PromptCallback(handled, 20, job))
                    val dismissal = if (popup != null) PopupDismissal(popup, 11) else null
                    // With no popup there is nothing to keep open, so the task ends with unit and
                    // no suspension.
                    if (dismissal == null) {
                        return unit
                    }
                    // Keep the popup until this task is cancelled, then dismiss it.
                    try {
                        // The dismissal is stored in p1 so the resumed step can still close the
                        // popup.
                        p1 = dismissal
                        label = 1
                        wu0.d(this)
                        return suspended
                    } catch (e: Throwable) {
                        failure = e
                        cleanup = dismissal
                    }
                } else {
                    // Every path through label 1 ends in the catch with failure set, so the popup
                    // is dismissed and the failure rethrown.
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    cleanup = p1 as PopupDismissal
                    try {
                        ResultChecks.throwOnFailure(result)
                        throw mw()
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Dismissal runs before rethrowing on both paths, so the popup is closed whenever
                // this task ends after the popup step.
                cleanup.invoke()
                throw failure
            }

            // Prompt check task. It refreshes the client, then returns the Boolean from
            // checkPrompt. Any Exception in the refresh or the check leaves the result false.
            6 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                var shown = false
                if (label != 0 && label != 1) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // resumed is true when refresh suspended earlier. In that case only result is
                // checked before checkPrompt runs.
                val resumed = label != 0
                if (!resumed) {
                    ResultChecks.throwOnFailure(result)
                }
                try {
                    if (resumed) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        val client = p1 as DesktopRemoteClient
                        label = 1
                        if (client.refresh(this) === suspended) {
                            return suspended
                        }
                    }
                    shown = PermissionPromptManager.checkPrompt(p2 as Ref.ObjectRef<*>, p4 as SessionStore, p5 as Function0<*>, p3 as PermissionPromptManager, p7 as String, p6 as jg1)
                } catch (e: Exception) {
                    // a failed refresh or check leaves the prompt unshown
                }
                return shown
            }

            // Fetch task. It takes client.mutex through d, possibly suspending, then runs
            // GitHubClient.fetch for resource and query. The finally calls g(null) even when fetch
            // throws.
            7 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val client: GitHubClient
                val mutex: Mutex
                val resource: String
                val query: String
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    query = p4 as String
                    resource = p3 as String
                    client = p2 as GitHubClient
                    mutex = p1 as Mutex
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    client = p5 as GitHubClient
                    mutex = client.mutex
                    resource = p7 as String
                    query = p6 as String
                    // Mutex, client and both strings go into p1 to p4 because the label-1 resume
                    // path reads them back from there.
                    p1 = mutex
                    p2 = client
                    p3 = resource
                    p4 = query
                    label = 1
                    if (mutex.d(this) === suspended) {
                        return suspended
                    }
                }
                try {
                    return GitHubClient.fetch(client, resource, query)
                } finally {
                    mutex.unlock(null)
                }
            }

            else -> {
                // Request task 8. It resolves a token through SessionStore.resolveToken, then
                // hands the token and the input string from p7 to runner.run. Label 2 returns
                // run's result once it resumes.
                val input = p7 as String?
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val runner: RequestRunner
                val token: Any?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        runner = p2 as RequestRunner
                        val config = p3 as RequestConfig
                        val sessions = p4 as SessionStore
                        val settings = p5 as kg1
                        val state = p6 as jg1
                        // p1 holds the runner across the token suspension, and p7 keeps the input
                        // for the final call.
                        p7 = input
                        p1 = runner
                        label = 1
                        token = SessionStore.resolveToken(config, sessions, settings, state, this)
                        if (token === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        runner = p1 as RequestRunner
                        ResultChecks.throwOnFailure(result)
                        token = result
                    }
                    2 -> {
                        ResultChecks.throwOnFailure(result)
                        return result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Both slots are cleared before the last suspension because label 2 needs neither
                // of them. The token must be a String, since it is cast before run.
                p7 = null
                p1 = null
                label = 2
                return runner.run(token as String, input, this)
            }
        }
    }

    /**
     * Task 5 slots are p2 job, p3 manager, p4 condition, p5 prompt key, p7 state and p6 handled,
     * and create case 5 reads them back in that order.
     */
    constructor(job: r60, manager: PermissionPromptManager, condition: Function0<*>, promptKey: String, state: jg1, handled: Ref.BooleanRef, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 5
        p2 = job
        p3 = manager
        p4 = condition
        p5 = promptKey
        p7 = state
        p6 = handled
    }

    /**
     * Task 0 keeps components, fetcher and options as Ref.ObjectRef wrappers, read through element only when the
     * task runs.
     */
    constructor(engine: EngineInterceptor, componentsRef: Ref.ObjectRef<*>, fetcherRef: Ref.ObjectRef<*>, request: ImageRequest, data: Any?, optionsRef: Ref.ObjectRef<*>, listener: EventListener, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 0
        p1 = engine
        p2 = componentsRef
        p3 = fetcherRef
        p5 = request
        p7 = data
        p4 = optionsRef
        p6 = listener
    }

    constructor(client: GitHubClient, resource: String, query: String, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 7
        p5 = client
        p7 = resource
        p6 = query
    }

    /**
     * p2 holds callbackRef and p3 the manager, the reverse of the parameter order, and create case
     * 6 swaps them back.
     */
    constructor(client: DesktopRemoteClient, manager: PermissionPromptManager, callbackRef: Ref.ObjectRef<*>, sessions: SessionStore, condition: Function0<*>, promptKey: String, state: jg1, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 6
        p1 = client
        p3 = manager
        p2 = callbackRef
        p4 = sessions
        p5 = condition
        p7 = promptKey
        p6 = state
    }

    /**
     * p1 and p7 start empty here. create fills p7 with the invoke argument, and the task uses p1
     * to carry the runner.
     */
    constructor(runner: RequestRunner, config: RequestConfig, sessions: SessionStore, settings: kg1, state: jg1, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 8
        p2 = runner
        p3 = config
        p4 = sessions
        p5 = settings
        p6 = state
    }

    constructor(bridge: NativeBridge, callbackRef: Ref.ObjectRef<*>, params: JSONObject, continuation: Continuation<*>?) : super(2, continuation) {
        caseId = 3
        p7 = bridge
        p2 = callbackRef
        p6 = params
    }

    /**
     * Shared constructor for tasks 2 and 4. It fills p1 to p6 in argument order, and p7 comes from
     * create.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, sixth: Any?, continuation: Continuation<*>?, caseId: Int) : super(2, continuation) {
        this.caseId = caseId
        p1 = first
        p2 = second
        p3 = third
        p4 = fourth
        p5 = fifth
        p6 = sixth
    }
}
