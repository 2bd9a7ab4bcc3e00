/*
 * Dispatches each value a flow delivers to one of several unrelated handlers chosen by kind, with
 * receiver and context cast to whatever that handler needs. Kind 0 redraws an annotation toolbar
 * from its state: it animates panel changes and reapplies layout only when the orientation
 * changes. Kinds 1 to 3 wrap a downstream collector or function, and kinds 1 and 2 record a
 * failure or a matching value in a shared CallbackInfo. Kinds 4 and 5 forward capture upload
 * summaries to the native bridge, kind 6 loads note items, kind 7 routes link events, and any
 * other kind reports work state changes.
 */
package unnamed

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.flow.FlowCollector

import ai.brironex.data.sync.CaptureUploadSaved
import ai.brironex.data.sync.CaptureUploadSummary
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.ui.editor.NativeBridge

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import androidx.pdf.view.annotation.AnnotationToolbarView
import androidx.pdf.view.annotation.brush.BrushSizeSelectorView
import androidx.pdf.view.annotation.colorpalette.ColorPaletteView
import androidx.pdf.view.annotation.state.AnnotationToolbarState
import androidx.pdf.view.annotation.tool.AnnotationToolView
import androidx.work.impl.model.WorkSpec

import org.json.JSONObject

// Collector whose behaviour on each emitted value is selected by [kind].
class CaptureUploadCollector(val receiver: Any?, val kind: Int, val context: Any?) : FlowCollector<Any?> {

    /**
     * Each branch casts value, receiver and context to the types its kind expects, so a kind
     * paired with the wrong objects throws ClassCastException at the first cast.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as AnnotationToolbarState
                val orientationRef = context as CallbackInfo
                val view = receiver as AnnotationToolbarView
                val brushSizeSelector: BrushSizeSelectorView = view.w0
                val penTool: AnnotationToolView = view.n0
                val highlighterTool: AnnotationToolView = view.o0
                val eraserTool: AnnotationToolView = view.p0
                val secondaryPanel: View = view.u0
                val colorPalette: ColorPaletteView = view.x0
                val primaryPanel: View = view.j0
                // The transition runs only when F0 is set and the shown state of the primary
                // panel, palette or brush selector differs from the new state. Otherwise the
                // visibility changes below apply at once, without animation.
                if (view.F0) {
                    val primaryShown = primaryPanel.visibility == View.VISIBLE
                    val paletteShown = colorPalette.visibility == View.VISIBLE
                    val brushShown = brushSizeSelector.visibility == View.VISIBLE
                    if (primaryShown != state.X || paletteShown != state.M || brushShown != state.H) {
                        val transitionSet = CompositeTransition()
                        transitionSet.setOrder(0)
                        transitionSet.setDurationMillis(300L)
                        transitionSet.setEasing(DecelerateInterpolator())
                        // The panels fade as the set starts, while the fade-in of the palette and
                        // brush selector waits 150 ms of the 300 ms duration. The bounds
                        // transition on the whole toolbar covers its size change.
                        val fadeOut = FadeTransition(null)
                        fadeOut.addTarget(secondaryPanel)
                        fadeOut.addTarget(primaryPanel)
                        transitionSet.add(fadeOut)
                        val fadeIn = FadeTransition(1)
                        fadeIn.addTarget(colorPalette)
                        fadeIn.addTarget(brushSizeSelector)
                        fadeIn.delay = 150L
                        transitionSet.add(fadeIn)
                        val bounds = BoundsTransition()
                        bounds.addTarget(view)
                        bounds.viewIds.add(2131231323)
                        transitionSet.add(bounds)
                        transitionSet.addListener(ToolbarTransitionListener(view, 0))
                        TransitionStarter.begin(view, transitionSet)
                    }
                }
                val orientation = state.W
                val isVisible = state.H
                val toolName = state.c
                val canEdit = state.A
                // orientationRef keeps the last applied orientation between emissions. Null on the
                // first emission forces a layout pass, and later states with the same orientation
                // skip reapplying constraints.
                val lastOrientation = orientationRef.value as Int?
                if (lastOrientation == null || orientation != lastOrientation) {
                    val layouts = view.m0
                    val orientationLayout: LinearLayout = view.v0
                    val helper = view.D0
                    // Orientations 0 and 2 stack children vertically (LinearLayout orientation 1)
                    // with the bottom or top constraints, while 1 lays them out horizontally with
                    // the centre constraints. Any other value applies no layout but is still
                    // stored in orientationRef.
                    when (orientation) {
                        0 -> {
                            helper.setOrientation(1)
                            orientationLayout.orientation = 1
                            brushSizeSelector.orientation = 1
                            (layouts.bottomLayout as ConstraintSetBuilder).applyTo(view)
                            view.setConstraintSet(null)
                            view.requestLayout()
                        }
                        1 -> {
                            helper.setOrientation(0)
                            orientationLayout.orientation = 0
                            brushSizeSelector.orientation = 0
                            (layouts.centerLayout as ConstraintSetBuilder).applyTo(view)
                            view.setConstraintSet(null)
                            view.requestLayout()
                        }
                        2 -> {
                            helper.setOrientation(1)
                            orientationLayout.orientation = 1
                            brushSizeSelector.orientation = 1
                            (layouts.topLayout as ConstraintSetBuilder).applyTo(view)
                            view.setConstraintSet(null)
                            view.requestLayout()
                        }
                    }
                    orientationRef.value = orientation
                }
                val isPrimaryShown = state.X
                // 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the primary and
                // secondary panels is ever shown.
                primaryPanel.visibility = if (isPrimaryShown) 0 else 8
                secondaryPanel.visibility = if (!isPrimaryShown) 0 else 8
                // A tool name other than these three leaves every tool unselected.
                penTool.isSelected = toolName == "PEN"
                highlighterTool.isSelected = toolName == "HIGHLIGHTER"
                eraserTool.isSelected = toolName == "ERASER"
                AnnotationToolbarView.m(view, state)
                val viewModel = view.i0
                // The size index comes from the view model's current state, not the emitted state.
                // For example, if the pen table holds 4 at that index and the density is 2.5, the
                // preview gets 10.0. Any other tool resets the slider to 0 with a zero-size
                // preview.
                if (isVisible) {
                    val sizeIndex: Int
                    val brushSize: Float
                    if (toolName == "PEN") {
                        sizeIndex = ((viewModel.state as StateSource).flow.value as AnnotationToolbarState).Q.c
                        val intValue = (BrushSizes.pen[sizeIndex] as Number).toInt()
                        brushSize = intValue * view.context.resources.displayMetrics.density
                    } else if (toolName == "HIGHLIGHTER") {
                        sizeIndex = ((viewModel.state as StateSource).flow.value as AnnotationToolbarState).V.c
                        val intValue = (BrushSizes.highlighter[sizeIndex] as Number).toInt()
                        brushSize = intValue * view.context.resources.displayMetrics.density
                    } else {
                        brushSize = 0.0f
                        sizeIndex = 0
                    }
                    brushSizeSelector.brushSizeSlider.setValue(sizeIndex)
                    brushSizeSelector.brushPreviewView.setBrushSize(brushSize)
                }
                brushSizeSelector.visibility = if (isVisible) 0 else 8
                // The pen uses the z0 colour list and the highlighter uses A0, each submitted with
                // the selected colour index. For any other tool the palette contents stay as they
                // were, and only its visibility changes.
                if (toolName == "PEN") {
                    val colorIndex = state.Q.A
                    val palette = view.z0
                    val integer = colorIndex as Int
                    val paletteAdapter = colorPalette.B
                    val n = DispatchRunnable2(integer, 16, colorPalette)
                    paletteAdapter.listUpdater.submit(palette, n)
                } else if (toolName == "HIGHLIGHTER") {
                    val colorIndex = state.V.A
                    val list = view.A0
                    val integer = colorIndex as Int
                    val paletteAdapter = colorPalette.B
                    val n = DispatchRunnable2(integer, 16, colorPalette)
                    paletteAdapter.listUpdater.submit(list, n)
                }
                colorPalette.visibility = if (state.M) 0 else 8
                // When editing is off, all three tools and r0 and s0 are disabled, and t0 shows as
                // selected. When editing is on, r0 and s0 additionally need B and C respectively.
                penTool.isEnabled = canEdit
                highlighterTool.isEnabled = canEdit
                eraserTool.isEnabled = canEdit
                view.r0.isEnabled = state.B && canEdit
                view.s0.isEnabled = state.C && canEdit
                view.t0.isSelected = !canEdit
            }
            1 -> {
                 // Remember the downstream failure before rethrowing it.
                 try { (receiver as FlowCollector<Any?>).emit(value) } catch (t: Throwable) { (context as CallbackInfo).value = t; throw t }
            }
            // When the function returns true, the value is stored and SuspendSignal is thrown,
            // which aborts the collection that called emit. A false result lets the flow continue.
            2 -> {
                 if ((receiver as suspend (Any?) -> Any?).invoke(value) as Boolean) { (context as CallbackInfo).value = value; throw SuspendSignal(this) }
            }
            // The side function finishes before the value is passed downstream, so downstream
            // always sees a value after that call returns.
            3 -> {
                val downstream = receiver as FlowCollector<Any?>
                (context as suspend (Any?) -> Any?).invoke(value)
                downstream.emit(value)
            }
            // Kinds 4 and 5 (the upload queue summary, bridge in context, and a saved capture,
            // bridge in receiver) reach the page through NoteEditorHost.updateUploadSummary and
            // updateUploadTargets.
            4 -> (context as NativeBridge).activity.updateUploadSummary(context.mobileUploadSummary(value as CaptureUploadSummary))
            5 -> (receiver as NativeBridge).activity.updateUploadTargets(value as CaptureUploadSaved)
            6 -> {
                val list = value as List<*>
                // The list is turned into items by NoteItemLoader with the repository from
                // context, and the result is emitted downstream as one value.
                val items = CoroutineLauncher.runIn(
                    Dispatchers.Default,
                    NoteItemLoader(context as NoteRepository, list, null),
                )
                (receiver as FlowCollector<Any?>).emit(items)
            }
            7 -> {
                val event = value as LinkEvent
                val manager = receiver as DeviceLinkManager
                // Events from a session other than the bound one are ignored, as are events
                // arriving after the account or device identity has changed.
                if (manager.session !== context as RemoteConnection) return
                val accountId = manager.accountId
                if (accountId != SecureStorage.getWorkspaceId() || manager.deviceInfo != manager.deviceIdProvider()) return
                // A non-event message whose code matches the pairing code is kept as
                // pairingHelper. connectionState is then rebuilt from the current account, device
                // and code plus the message's type and payload.
                if (event.type != "event") {
                    val code = event.code
                    if (code == manager.pairingCode) {
                        manager.pairingHelper = event
                        manager.connectionState = LinkSessionInfo(manager.accountId, manager.deviceInfo, manager.pairingCode, event.type, event.payload)
                    }
                }
                // Matching requests are gathered first and invoked afterwards. Every active
                // request for this device receives the same event, whatever its type.
                val pending = CollectionUtils.snapshot(manager.pendingRequests.values)
                val list = ArrayList<AccountSnapshot>()
                for (item in pending) {
                    val request = item as AccountSnapshot
                    if (request.active && DeviceLinkManager.isCurrentDevice(manager, request)) {
                        list.add(request)
                    }
                }
                val it = list.iterator()
                while (it.hasNext()) {
                    it.next().callback.invoke(event)
                }
            }
            else -> {
                 // Any kind from 8 upward lands here and reports the completion value for the
                 // WorkSpec held in context.
                 val state = value as CompletionValue
                 (receiver as WorkSpecListener).onStateChanged(context as WorkSpec, state)
            }
        }
    }
}
