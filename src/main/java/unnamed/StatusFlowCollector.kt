/*
 * A single FlowCollector keeps three untyped slots and casts them per variant inside emit.
 * Variants 1 and 2 act as flow operators: a distinct-until-changed filter and a drop-while filter.
 * Variant 3 maps each emission through a query, and the secondary constructor builds variant 6,
 * which forwards values undispatched. Variants 0, 4 and 5 react to app state: they mount a voice
 * memo web view, refresh MainActivity's desktop binding status, or reset a NativeBridge. Memory
 * across emissions lives only in the Ref cells passed in as slots, which emit both reads and
 * overwrites.
 */
package unnamed

import ai.brironex.MainActivity
import androidx.webkit.WebViewFeature
import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.main.BottomBarFragment
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class StatusFlowCollector(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val variant: Int,
) : FlowCollector<Any?> {

    // Emits into the downstream collector within the given context without dispatching.
    constructor(downstream: FlowCollector<*>, context: CoroutineContext) : this(
        context,
        InternalUtils.contextElements(context),
        EmitTask(downstream, 23),
        6,
    )

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (variant) {
            // The value must be a Pair of RecordingState and a nullable ActiveRecording, otherwise
            // the casts throw.
            0 -> {
                val pair = value as Pair<*, *>
                val fragment = first as BottomBarFragment
                val state = pair.first as RecordingState
                // An IDLE state counts as no recording, so the id compared below becomes null.
                var recording = pair.second as ActiveRecording?
                if (recording == null || state == RecordingState.IDLE) {
                    recording = null
                }
                // The view is rebuilt only when the id changes. For example, going from a
                // recording to IDLE clears the view and stores null, and no new view is built.
                if (fragment.currentRecordingId != recording?.id) {
                    fragment.clearVoiceMemoView()
                    val recordingId = recording?.id
                    fragment.currentRecordingId = recordingId
                    if (recordingId != null) {
                        // Without WEB_MESSAGE_LISTENER support the new id is still stored, but no
                        // web view is created.
                        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                            val currentId = fragment.currentRecordingId
                            val context = fragment.requireContext()
                            val params = mapOf(
                                "lang" to LocaleUtils.languageCode(fragment.requireContext()),
                                "view" to "voice-memo",
                            )
                            val webView = EmbeddedWebView(
                                context,
                                params,
                                WebMessageHandler(
                                    third as MessageChannel,
                                    second as MessageChannel,
                                    currentId,
                                    fragment,
                                    0,
                                ),
                                FragmentAction(fragment, 5),
                            )
                            // Color 0 is transparent, and the two -1 sizes are MATCH_PARENT, so
                            // the view fills the panel.
                            webView.setBackgroundColor(0)
                            fragment.binding.voiceMemoPanel.addView(webView, -1, -1)
                            fragment.voiceMemoView = webView
                            webView.load()
                        }
                    }
                }
                // This runs on every emission, even when the id did not change, but only after the
                // fragment reports voiceMemoReady.
                if (recording != null && fragment.voiceMemoReady) {
                    fragment.showRecordingState(state, recording)
                }
            }

            // Passes a value on only when it differs from the previous one.
            1 -> {
                // While the cell holds SharedHelpers.UNSET nothing has passed yet, so the first
                // value always goes through.
                val previous = second as Ref.ObjectRef<Any?>
                val distinct = first as DistinctFlow
                val last = previous.element
                if (last === SharedHelpers.UNSET || !distinct.areEquivalent(last, value)) {
                    previous.element = value
                    (third as FlowCollector<Any?>).emit(value)
                }
            }

            // Drops values until the predicate first fails, then passes everything on.
            2 -> {
                // Once the flag is set it stays set and the predicate is never called again. For
                // example, a predicate x < 3 over 1, 2, 5, 1 emits 5 and then 1.
                val matched = first as Ref.BooleanRef
                val downstream = second as FlowCollector<Any?>
                if (matched.element) {
                    downstream.emit(value)
                } else if (!(third as suspend (Any?) -> Boolean)(value)) {
                    matched.element = true
                    downstream.emit(value)
                }
            }

            // The incoming value is ignored. The emitted item is the result of runQuery on the
            // stored block and source.
            3 -> {
                val downstream = first as FlowCollector<Any?>
                downstream.emit(
                    InternalUtils.runQuery(third as QueryBlock, second as QuerySource, true, false),
                )
            }

            // The incoming value is ignored, and every emission rereads the account info: the body
            // stands moved in MainActivity (onHubStatusChanged, which observeHubStatus runs).
            4 -> (first as MainActivity).onHubStatusChanged()

            5 -> {
                val pair = value as Pair<*, *>
                val lastSession = second as Ref.ObjectRef<Any?>
                val bridge = third as NativeBridge
                val userStatus = pair.first as UserStatus
                val sessionKey = pair.second as String?
                val lastStatus = first as Ref.ObjectRef<Any?>
                val sameStatus = userStatus == lastStatus.element
                // A change of either the status or the session key resets the embedded view and
                // cancels every pending upload.
                if (!sameStatus || sessionKey != lastSession.element) {
                    bridge.embedded.reset()
                    val uploads = bridge.uploads
                    // The keys are copied first so that cancelling, which may remove entries, does
                    // not disturb the iteration.
                    for (key in uploads.pending.keys.toList()) {
                        uploads.cancel(key as String)
                    }
                }
                // Both cells are updated on every emission, whether or not anything changed.
                lastSession.element = sessionKey
                lastStatus.element = userStatus
                // The event fires only on a status change, not when only the session key changed.
                if (!sameStatus) {
                    bridge.activity.sendNativeMessage(
                        "onUserStatusChange",
                        JSONObject().put("account_generation", userStatus.accountGeneration).toString(),
                    )
                }
            }

            else -> CoroutineHelpers.emitUndispatched(
                first as CoroutineContext,
                value,
                second,
                third as EmitTask,
            )
        }
    }
}
