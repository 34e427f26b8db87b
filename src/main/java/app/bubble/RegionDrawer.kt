/*
 * Draws the bubble mask for a rectangle in view space onto the held canvas. The two corner points
 * form the RectF passed to drawMask. Each bubble is mapped to a circle in view coordinates, with
 * its scaled radius multiplied by the view scale.
 */
package app.bubble

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView.Circle

class RegionDrawer(
    private val view: BubbleCanvasView,
    private val canvas: Canvas
) : Function2<PointF, PointF, Unit> {
    /**
     * Draw the bubbles inside the given view region.
     */
    override fun invoke(topLeftViewCoord: PointF, bottomRightViewCoord: PointF) {
        view.drawMask(
            canvas,
            RectF(
                topLeftViewCoord.x,
                topLeftViewCoord.y,
                bottomRightViewCoord.x,
                bottomRightViewCoord.y
            )
        ) { bubble ->
            // Bubble position in view coordinates
            val pt = view.sourceToViewCoord(bubble)
            if (null != pt) {
                val r = bubble.scaledRadius * view.scale
                Circle(pt.x, pt.y, r)
            } else {
                // A bubble that cannot be mapped to view coordinates still yields a value, the
                // default Circle.
                Circle()
            }
        }
    }
}
