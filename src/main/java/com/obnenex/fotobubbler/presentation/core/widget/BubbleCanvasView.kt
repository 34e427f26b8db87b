/*
 * Shows a zoomable image with movable, resizable circles called bubbles, and can render the image
 * with a filled mask that has a hole at each bubble. Touches in the normal editing mode go first
 * through an inline scale-gesture tracker whose state lives in the GestureState object and whose
 * callback gets begin, scale and end events. If no scale is running, the tap detector gets the
 * event, and then a single-finger drag moves the active bubble. The order of the bubble list
 * decides drawing, hit-testing and removal, with the last element on top. Scaling a bubble depends
 * on maxRadius, which is only set once onReady has run.
 */
package com.obnenex.fotobubbler.presentation.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import android.view.View
import androidx.core.view.GestureDetectorCompat
import app.bubble.GestureState
import app.bubble.RegionDrawer
import app.bubble.ScaleListener
import app.bubble.TapListener
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sqrt

class BubbleCanvasView(context: Context, attrs: AttributeSet?) : SubsamplingScaleImageView(context, attrs), View.OnTouchListener {
    companion object {
        const val DEFAULT_VALUE = 0

        // Selects the tapped bubble, or adds a new one at the tapped point
        @JvmStatic
        fun handleTap(view: BubbleCanvasView, point: PointF) {
            // The search starts at the end of the list, so where circles overlap the top bubble
            // wins; a point hits a bubble only if its distance from the centre is strictly less
            // than scaledRadius.
            val nearestBubble = view.bubbles.asReversed().firstNotNullOfOrNull {
                val d = sqrt((point.x - it.x).pow(2) + (point.y - it.y).pow(2))
                it.takeIf { d < it.scaledRadius }
            }
            if (nearestBubble == null) {
                // bubbleRadius is 0 until the view is ready, and a 0 radius skips the add below,
                // so taps before then create nothing.
                view.bubbleRadius.takeIf { it > DEFAULT_VALUE }.let {
                    // The expression reduces to bubbleRadius divided by the view scale, e.g. 200 /
                    // (2 × 200) × 200 = 100, so a new bubble has the same on-screen size at any
                    // zoom.
                    val radius = when (it) {
                        null -> DEFAULT_VALUE.toFloat()
                        else -> it / (view.scale * it) * it
                    }
                    radius.takeIf { it != DEFAULT_VALUE.toFloat() }?.let {
                        val bubble = Bubble(point.x, point.y, it)
                        // A new bubble starts at half its base radius, which on screen is a
                        // quarter of the view's shorter side.
                        bubble.scale = 0.5f
                        view.bubbles.add(bubble)
                        view.selectBubble(bubble)
                        // The callback runs after selection, and the count already includes the
                        // new bubble.
                        view.onBubbleAddedCallback?.invoke(view.bubbleCount)
                    }
                }
            } else if (view.activeBubble != nearestBubble) {
                // Tapping the active bubble again does nothing; tapping another one moves it to
                // the top.
                view.selectBubble(nearestBubble)
            }
        }

        /**
         * Forwards to the private setter, so the bubble can be resized by an absolute factor from
         * outside an instance.
         */
        @JvmStatic
        fun scaleActiveBubble(view: BubbleCanvasView, scale: Float) = view.setActiveBubbleScale(scale)
    }

    /**
     * Plain geometry for drawMask, so each caller picks the coordinate space of the holes.
     */
    data class Circle(val x: Float = 0f, val y: Float = 0f, val radius: Float = 0f)

    /**
     * The centre is in source-image coordinates and is moved in place with offset during a drag.
     */
    internal class Bubble(x: Float, y: Float, val baseRadius: Float) : PointF(x, y) {
        var isSelected = false

        /**
         * Starts at 0, which gives a zero scaledRadius until a scale is assigned.
         */
        var scale = 0f

        val scaledRadius: Float
            get() = baseRadius * scale

        /**
         * Reused by drawMask on every call instead of allocating a new path per bubble.
         */
        val path = Path()
    }

    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.RED
    }

    /**
     * The last element is the top bubble; selectBubble, removeTopBubble and handleTap all rely on
     * this order.
     */
    private val bubbles = mutableListOf<Bubble>()
    internal var activeBubble: Bubble? = null

    /**
     * Holds every piece of state of the inline scale tracker in onTouch.
     */
    private lateinit var scaleGestureDetector: GestureState
    private lateinit var gestureDetector: GestureDetectorCompat
    private val path = Path()
    var sourceBitmap: Bitmap? = null
    var onBubbleAddedCallback: ((bubbleCount: Int) -> Unit)? = null
    var onBubbleDeletedCallback: ((bubbleCount: Int) -> Unit)? = null

    /**
     * Preview also turns on library zoom, which makes onTouch skip bubble handling, and leaving
     * preview turns zoom off again.
     */
    var previewModeEnabled = false
        set(value) {
            field = value
            zoomModeEnabled = value
            invalidate()
        }

    /**
     * While this is true, onTouch hands every event straight to the library for panning and
     * zooming.
     */
    var zoomModeEnabled: Boolean
        get() = isZoomEnabled
        set(value) {
            isZoomEnabled = value
        }

    /**
     * The listeners are built with this view, so they exist before the touch listener is set.
     */
    init {
        setMaxScale(10f)
        scaleGestureDetector = GestureState(context, ScaleListener(this))
        gestureDetector = GestureDetectorCompat(context, TapListener(this))
        setOnTouchListener(this)
    }

    /**
     * Set on ACTION_DOWN only while a bubble is active; dragOffset keeps the grip point so the
     * bubble does not jump to the finger.
     */
    private var dragStart: PointF? = null
    private var dragOffset: PointF? = null

    /**
     * A running scale consumes the event; otherwise the tap detector and the drag code see it, and
     * anything left unhandled falls through to the library's onTouchEvent.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        var handled = false
        // With preview or zoom on, handled stays false and the library does all the work.
        if (!previewModeEnabled && !zoomModeEnabled) {
            // Track the span between the pointers for the scale gesture
            scaleGestureDetector.eventTime = motionEvent.eventTime
            val action = motionEvent.actionMasked
            if (scaleGestureDetector.quickScaleEnabled) {
                scaleGestureDetector.gestureDetector.onTouchEvent(motionEvent)
            }
            val pointerCount = motionEvent.pointerCount
            // The stylus primary button drives the anchored, one-pointer scale mode.
            val stylusButtonDown = motionEvent.buttonState and MotionEvent.BUTTON_STYLUS_PRIMARY != 0
            // anchoredScaleMode 2 without the stylus button down counts as the end of a gesture,
            // like UP or CANCEL.
            val anchoredScaleCancelled = scaleGestureDetector.anchoredScaleMode == 2 && !stylusButtonDown
            val streamComplete = action == ACTION_CANCEL || action == ACTION_UP || anchoredScaleCancelled
            // A new DOWN or a finished stream closes any running scale, so begin and end calls
            // stay paired.
            if (action == ACTION_DOWN || streamComplete) {
                if (scaleGestureDetector.inProgress) {
                    scaleGestureDetector.callback.onScaleEnd(scaleGestureDetector)
                    scaleGestureDetector.inProgress = false
                    scaleGestureDetector.initialSpan = 0f
                    scaleGestureDetector.anchoredScaleMode = 0
                } else if (scaleGestureDetector.inAnchoredScaleMode() && streamComplete) {
                    scaleGestureDetector.inProgress = false
                    scaleGestureDetector.initialSpan = 0f
                    scaleGestureDetector.anchoredScaleMode = 0
                }
            }
            if (!streamComplete) {
                // Pressing the stylus button while no scale is running starts anchored mode at the
                // current point, with a span of 0.
                if (!scaleGestureDetector.inProgress && scaleGestureDetector.stylusScaleEnabled && !scaleGestureDetector.inAnchoredScaleMode() && stylusButtonDown) {
                    scaleGestureDetector.anchorX = motionEvent.x
                    scaleGestureDetector.anchorY = motionEvent.y
                    scaleGestureDetector.anchoredScaleMode = 2
                    scaleGestureDetector.initialSpan = 0f
                }
                // When the set of pointers changes, spans are measured again from scratch instead
                // of being compared with older values.
                val configChanged = action == ACTION_DOWN || action == ACTION_POINTER_UP || action == ACTION_POINTER_DOWN || anchoredScaleCancelled
                val isActionPointerUp = action == ACTION_POINTER_UP
                // On POINTER_UP the lifting pointer is still in the event, so it is left out of
                // the sums and the count. For example, three pointers with one lifting are
                // averaged over two.
                val skipIndex = if (isActionPointerUp) {
                    motionEvent.actionIndex
                } else {
                    -1
                }
                val adjustedPointerCount = if (isActionPointerUp) {
                    pointerCount - 1
                } else {
                    pointerCount
                }
                val adjustedPointerCountFloat = adjustedPointerCount.toFloat()
                val pivotX: Float
                val pivotY: Float
                // In this mode the pivot is fixed at the last tap, and eventAboveAnchor records
                // whether the finger is above it.
                if (scaleGestureDetector.inAnchoredScaleMode()) {
                    val anchorX = scaleGestureDetector.anchorX
                    val anchorY = scaleGestureDetector.anchorY
                    scaleGestureDetector.eventAboveAnchor = motionEvent.y < anchorY
                    pivotX = anchorX
                    pivotY = anchorY
                } else {
                    // The focal point is the mean position of the remaining pointers.
                    var pivotXSum = 0f
                    var pivotYSum = 0f
                    var pointerIndex = 0
                    while (pointerIndex < pointerCount) {
                        if (skipIndex != pointerIndex) {
                            pivotXSum += motionEvent.getX(pointerIndex)
                            pivotYSum += motionEvent.getY(pointerIndex)
                        }
                        pointerIndex++
                    }
                    pivotX = pivotXSum / adjustedPointerCountFloat
                    pivotY = pivotYSum / adjustedPointerCountFloat
                }
                var totalX = 0f
                var totalY = 0f
                for (pointerIndex in 0 until pointerCount) {
                    if (skipIndex != pointerIndex) {
                        totalX += Math.abs(motionEvent.getX(pointerIndex) - pivotX)
                        totalY += Math.abs(motionEvent.getY(pointerIndex) - pivotY)
                    }
                }
                // The mean distance from the pivot, doubled, matches the finger spacing: fingers
                // at x = 100 and x = 300 give pivot 200, mean 100 and spanX 200.
                val spanX = totalX / adjustedPointerCountFloat * 2.0f
                val spanY = totalY / adjustedPointerCountFloat * 2.0f
                // Anchored mode measures only vertical movement.
                val span = if (scaleGestureDetector.inAnchoredScaleMode()) {
                    spanY
                } else {
                    hypot(spanX.toDouble(), spanY.toDouble()).toFloat()
                }
                val wasInProgress = scaleGestureDetector.inProgress
                // A pointer change ends a normal scale, and initialSpan takes the current span.
                if (!scaleGestureDetector.inAnchoredScaleMode() && scaleGestureDetector.inProgress && (span < 0f || configChanged)) {
                    scaleGestureDetector.callback.onScaleEnd(scaleGestureDetector)
                    scaleGestureDetector.inProgress = false
                    scaleGestureDetector.initialSpan = span
                }
                // Every span field is reset to the new value, so the next MOVE compares against
                // this pointer set.
                if (configChanged) {
                    scaleGestureDetector.currentSpanX = spanX
                    scaleGestureDetector.currentSpanY = spanY
                    scaleGestureDetector.currentSpan = span
                    scaleGestureDetector.previousSpan = span
                    scaleGestureDetector.initialSpan = span
                }
                // After a pointer change, wasInProgress is true, so this block restarts the scale
                // on the same event with the new pointers.
                if (!scaleGestureDetector.inProgress) {
                    // A scale begins only when the span differs from initialSpan, or when a scale
                    // was just ended. inProgress then takes the value onScaleBegin returns.
                    if (span >= 0f && (wasInProgress || Math.abs(span - scaleGestureDetector.initialSpan) > 0f)) {
                        scaleGestureDetector.currentSpanX = spanX
                        scaleGestureDetector.currentSpanY = spanY
                        scaleGestureDetector.currentSpan = span
                        scaleGestureDetector.previousSpan = span
                        scaleGestureDetector.inProgress = scaleGestureDetector.callback.onScaleBegin(scaleGestureDetector)
                    }
                }
                if (action == ACTION_MOVE) {
                    scaleGestureDetector.currentSpanX = spanX
                    scaleGestureDetector.currentSpanY = spanY
                    scaleGestureDetector.currentSpan = span
                    // While in progress, onScale is called on every move. The previous span
                    // advances only when it returns true, so a false return lets the change
                    // accumulate.
                    if ((if (scaleGestureDetector.inProgress) {
                            scaleGestureDetector.callback.onScale(scaleGestureDetector)
                        } else {
                            true
                        })) {
                        scaleGestureDetector.previousSpan = scaleGestureDetector.currentSpan
                    }
                }
            }
            // While a scale is running, no drag or tap can start.
            if (scaleGestureDetector.inProgress) {
                handled = true
            } else {
                // Even when the tap detector handles the event, handled stays false and the event
                // still reaches the library.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    handled = false
                } else {
                    val pointerCount = motionEvent.pointerCount

                    when (motionEvent.actionMasked) {
                        ACTION_DOWN -> {
                            handled = false
                            // Only the first pointer records a drag start.
                            if (motionEvent.actionIndex == 0) {
                                // When the coordinate conversion yields null, no drag starts.
                                viewToSourceCoord(motionEvent.x, motionEvent.y)?.let {
                                    activeBubble?.let { bubble ->
                                        dragStart = PointF(it.x, it.y)
                                        dragOffset = PointF(it.x - bubble.x, it.y - bubble.y)
                                    }
                                }
                            }
                        }
                        ACTION_POINTER_DOWN -> handled = false
                        ACTION_MOVE -> {
                            viewToSourceCoord(motionEvent.x, motionEvent.y).let { sCoord ->
                                when {
                                    // One pointer drags the bubble. Two or more pointers fall
                                    // through to the library for pan and zoom.
                                    pointerCount == 1 -> {
                                        handled = true
                                        if (sCoord != null) {
                                            dragStart?.let {
                                                dragOffset?.let { offset ->
                                                    activeBubble?.let {
                                                        // The centre lands at the finger's source position
                                                        // minus the grip offset; for example, a finger at
                                                        // 150 with offset 20 puts x at 130.
                                                        it.offset(sCoord.x - it.x - offset.x, sCoord.y - it.y - offset.y)
                                                        invalidate()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    pointerCount == 2 -> handled = false
                                    else -> {
                                        handled = false
                                    }
                                }
                            }
                        }
                        // Lifting any pointer ends the drag, so putting a finger down again is
                        // needed to resume.
                        ACTION_POINTER_UP -> {
                            handled = false
                            dragStart = null
                            dragOffset = null
                        }
                        ACTION_UP -> {
                            handled = false
                            dragStart = null
                            dragOffset = null
                        }
                        else -> handled = false
                    }
                }
            }
        }
        return(handled || super.onTouchEvent(motionEvent))
    }

    /**
     * Does nothing until onReady sets maxRadius. A radius under 1 removes the top bubble, e.g.
     * baseRadius 100 × 0.005 = 0.5. A radius above maxRadius leaves the scale unchanged.
     */
    private fun setActiveBubbleScale(scale: Float) {
        activeBubble?.let {
            if (maxRadius <= 0) {
                return
            }
            if (scale * it.baseRadius < 1f) {
                removeTopBubble()
                return
            }
            if (scale * it.baseRadius <= maxRadius) {
                it.scale = scale
                invalidate()
            }
        }
    }

    /**
     * Changing the colour redraws both the circles and the preview mask.
     */
    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    /**
     * Removing and adding the bubble again moves it to the end of the list, which makes it the top
     * for drawing and hit-testing; a bubble not in the list is not added.
     */
    private fun selectBubble(bubble: Bubble) {
        bubble.isSelected = true
        activeBubble?.isSelected = false
        if (bubbles.remove(bubble)) {
            bubbles.add(bubble)
        }
        activeBubble = bubble
        invalidate()
    }

    /**
     * The callback receives 0 after clearing.
     */
    fun clearBubbles() {
        bubbles.clear()
        activeBubble = null
        invalidate()
        onBubbleDeletedCallback?.invoke(bubbleCount)
    }

    /**
     * Returns null without a source bitmap. Inside apply, width and height are those of the
     * mutable copy, and the mask uses each bubble's source position and scaledRadius directly as
     * pixel coordinates.
     */
    fun renderBitmap(): Bitmap? = sourceBitmap?.let {
        it.copy(it.config, true).apply {
            val canvas = Canvas(this)
            /* @formatter::off */
            drawMask(canvas, RectF(0f, 0f, width.toFloat(), height.toFloat())) { bubble: Bubble -> Circle(bubble.x, bubble.y, bubble.scaledRadius) }
            /* @formatter::on */
        }
    }

    // Fills the rect with the paint, leaving a hole for every bubble
    internal fun drawMask(canvas: Canvas, rect: RectF, toCircle: (Bubble) -> Circle) {
        // The shared path is rebuilt on each call. Each circle is subtracted with DIFFERENCE, so
        // overlapping bubbles merge into one hole.
        path.reset()
        path.addRect(rect, Path.Direction.CW)
        bubbles.forEach {
            it.path.apply {
                reset()
                toCircle(it).apply {
                    addCircle(x, y, radius, Path.Direction.CCW)
                }
                path.op(this, Path.Op.DIFFERENCE)
            }
        }
        canvas.drawPath(path, paint)
    }

    /**
     * On an empty list this does nothing. If bubbles remain, the new top is selected; the delete
     * callback fires only when the list becomes empty.
     */
    fun removeTopBubble() {
        bubbles.lastOrNull().apply {
            if (bubbles.remove(this)) {
                bubbles.lastOrNull().let {
                    when (it) {
                        null -> {
                            invalidate()
                            onBubbleDeletedCallback?.invoke(bubbleCount)
                        }
                        else -> selectBubble(it)
                    }
                }
            }
        }
    }

    val bubbleCount
        get() = bubbles.size

    /**
     * Nothing is drawn before the library is ready. Preview passes the image's view-space bounds
     * to RegionDrawer; otherwise each bubble is drawn at its view position, with its radius
     * multiplied by the zoom, at alpha 255 when selected and 127 otherwise.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!isReady) return
        if (canvas == null) return
        if (previewModeEnabled) {
            val topLeft = sourceToViewCoord(0f, 0f)
            val bottomRight = sourceToViewCoord(sWidth.toFloat(), sHeight.toFloat())
            val regionDrawer = RegionDrawer(this, canvas)
            if (topLeft != null && bottomRight != null) {
                regionDrawer(topLeft, bottomRight)
            }
        }
        else {
            bubbles.forEach {
                val vPoint = sourceToViewCoord(it)
                if (vPoint != null) {
                    paint.alpha = if (it.isSelected) 255 else 127
                    canvas.drawCircle(vPoint.x, vPoint.y, it.scaledRadius * scale, paint)
                }
            }
        }
    }

    /**
     * Half the shorter view side, or 0 before the view is ready.
     */
    private val bubbleRadius
        get() = maxBubbleRadius.takeIf { it > DEFAULT_VALUE }.let {
            when (it) {
                null -> DEFAULT_VALUE.toFloat()
                else -> it * 0.5f
            }
        }

    /**
     * Cached in onReady and compared with scale × baseRadius when resizing.
     */
    private var maxRadius = 0f
    /**
     * Uses the full view size, padding included.
     */
    private val maxBubbleRadius
        get() = if (isReady) width.coerceAtMost(height).toFloat() else 0f

    /**
     * An image smaller than the padded view in both directions gets a minimum scale of 1, so it is
     * shown at native size; otherwise the library's centre-inside minimum is kept. maxRadius is
     * captured last, after the reset.
     */
    override fun onReady() {
        super.onReady()
        val width = width - (paddingRight + paddingLeft)
        val height = height - (paddingTop + paddingBottom)

        val minScale = when {
            sWidth < width && sHeight < height -> {
                setMinimumScaleType(SCALE_TYPE_CUSTOM)
                1f
            }
            else -> {
                setMinimumScaleType(SCALE_TYPE_CENTER_INSIDE)
                this.minScale
            }
        }
        setMinScale(minScale)

        resetScaleAndCenter()
        maxRadius = maxBubbleRadius
    }
}
