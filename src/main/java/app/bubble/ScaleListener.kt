package app.bubble

import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView
import kotlin.math.abs

class ScaleListener(private val view: BubbleCanvasView) : GestureState.GestureCallback {
    override fun onScaleBegin(gestureState: GestureState): Boolean {
        return true // Tell detector to continue
    }

    override fun onScale(gestureState: GestureState): Boolean {
        val bubble = view.activeBubble
        if (null != bubble) {
            var end = 1f
            val start = bubble.scale
            if (gestureState.inAnchoredScaleMode()) {
                // The ratio needs a positive previousSpan. Otherwise end stays 1 and the radius
                // returns to its initial value.
                if (gestureState.previousSpan > 0f) {
                    if ((gestureState.eventAboveAnchor && gestureState.currentSpan < gestureState.previousSpan)
                        || (!gestureState.eventAboveAnchor && gestureState.currentSpan > gestureState.previousSpan)
                    ) {
                        // Moves end by half the ratio's distance from 1: currentSpan 3 and
                        // previousSpan 2 give 1.25 here, 0.75 below.
                        end += abs(1 - gestureState.currentSpan / gestureState.previousSpan) * 0.5f
                    } else {
                        end -= abs(1 - gestureState.currentSpan / gestureState.previousSpan) * 0.5f
                    }
                }
            } else if (gestureState.previousSpan > 0f) {
                // The ratio is applied directly, e.g. 3/2 scales by 1.5.
                end = gestureState.currentSpan / gestureState.previousSpan
            }
            // The ratio is applied to the current scale, as the span advances move by move.
            BubbleCanvasView.scaleActiveBubble(view, start * end)
        }
        return true
    }

    override fun onScaleEnd(gestureState: GestureState) {}

}
