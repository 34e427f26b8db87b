/*
 * Turns single taps on the bubble canvas into taps in source coordinates, handled by
 * BubbleCanvasView.handleTap. The event is consumed only when the view is ready and the tap point
 * maps to source coordinates.
 */
package app.bubble

import android.view.GestureDetector
import android.view.MotionEvent
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView

class TapListener(private val view: BubbleCanvasView) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (view.isReady && null != e) {
            val sCoord = view.viewToSourceCoord(e.x, e.y)
            if (null != sCoord) {
                BubbleCanvasView.handleTap(view, sCoord)
                return true
            }
        }
        return false
    }
}
