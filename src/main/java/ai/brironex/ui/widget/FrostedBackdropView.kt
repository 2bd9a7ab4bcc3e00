/*
 * On API level S and later, shows a blurred copy of another view. captureBackdrop records the
 * source view into a render node, shifted so the part behind this view lines up. onDraw then
 * replays that node, and the view's render effect blurs it. Below S, every step returns early, and
 * captureBackdrop must be called again whenever the source changes.
 */
package ai.brironex.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import unnamed.CompatHelper

class FrostedBackdropView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Null below S, which the later let blocks also guard against.
     */
    private val backdropNode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        RenderNode("frostedBackdrop")
    } else {
        null
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The radius is 18 dp on both axes, for example 36 px at density 2.0.
            val radiusPx = resources.displayMetrics.density * 18f
            setRenderEffect(RenderEffect.createBlurEffect(radiusPx, radiusPx, Shader.TileMode.CLAMP))
        }
    }

    fun captureBackdrop(source: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // Nothing is recorded while this view is unmeasured or not shown.
        if (width == 0 || height == 0 || !isShown) return

        val sourceLocation = IntArray(2)
        val targetLocation = IntArray(2)
        source.getLocationInWindow(sourceLocation)
        getLocationInWindow(targetLocation)

        backdropNode?.let { wrapper ->
            val offsetX = sourceLocation[0] - targetLocation[0]
            // The offset is the source position minus this view's, in window coordinates. A source
            // at y 0 and this view at y 300 gives -300, so the source's row 300 lands at this
            // view's top.
            val offsetY = sourceLocation[1] - targetLocation[1]
            CompatHelper.setNodePosition(wrapper, width, height)
            val canvas = wrapper.beginRecording(width, height)
            // endRecording is in a finally block so the node is closed even if source.draw throws.
            try {
                canvas.translate(offsetX.toFloat(), offsetY.toFloat())
                source.draw(canvas)
            } finally {
                wrapper.endRecording()
            }
        }

        // Requests onDraw so the new recording is displayed.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // drawRenderNode needs a hardware-accelerated canvas, so software canvases skip it.
        if (!canvas.isHardwareAccelerated) return

        backdropNode?.let { wrapper ->
            if (wrapper.hasDisplayList()) {
                canvas.drawRenderNode(wrapper)
            }
        }
    }
}
