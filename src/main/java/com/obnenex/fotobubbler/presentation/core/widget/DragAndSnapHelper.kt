/*
 * Lets a view be dragged by touch and, on release, animates it to the nearest edge or corner of an
 * allowed area inside its parent. The touch listener drives everything. ACTION_DOWN records the
 * finger-to-view offset and starts a press animation, and ACTION_MOVE moves the view under the
 * finger. ACTION_UP or ACTION_CANCEL builds six snap candidates, picks the nearest and starts a
 * release animation. The press and release AnimatorSets are shared state that the lifecycle
 * callbacks pause and resume, and on destroy the helper detaches from the view.
 */
package com.obnenex.fotobubbler.presentation.core.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class DragAndSnapHelper : LifecycleObserver {

    /**
     * Must be the view the touchListener is attached to, because release measures against
     * dragView's parent; if dragView is null or its parent is not a ViewGroup, nothing snaps and
     * the press scale and alpha remain.
     */
    var dragView: View? = null
    /**
     * Replaced by a new set on each press; the release and lifecycle code act on whichever set is
     * current.
     */
    private var pressAnimatorSet: AnimatorSet = AnimatorSet()
    private var releaseAnimatorSet: AnimatorSet = AnimatorSet()

    /**
     * Smallest x and y the view may snap to, in its parent's coordinates.
     */
    var boundLeft: Int = 0
    var boundTop: Int = 0
    /**
     * Gaps kept between the view's right or bottom edge and the parent's right or bottom edge
     * after snapping.
     */
    var marginRight: Int = 0
    var marginBottom: Int = 0

    /**
     * Offset from the touch point to the view's position, captured on ACTION_DOWN; e.g. view.x 200
     * and rawX 260 give -60, so a finger at rawX 300 puts the view at x 240 instead of jumping
     * under the finger.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f

    /**
     * Reused on every release and cleared first, so candidates from earlier releases never
     * accumulate.
     */
    private val snapBehaviors: MutableList<SnapBehavior> = mutableListOf()
    private val targetBounds = Rect()
    private val destBounds = Rect()

    private val overshootInterpolator = OvershootInterpolator(1.0f)
    private val decelerateInterpolator = DecelerateInterpolator()

    @SuppressLint("ClickableViewAccessibility")
    val touchListener: View.OnTouchListener =
        View.OnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = view.x - event.rawX
                    dragOffsetY = view.y - event.rawY

                    // Cancelling stops a snap still moving the view so it does not fight the drag;
                    // after cancel the press set is not running, so a fresh press animation is
                    // built.
                    releaseAnimatorSet.cancel()
                    pressAnimatorSet.cancel()

                    if (!pressAnimatorSet.isRunning) {
                        // Animating from the current values keeps the grow smooth if an earlier
                        // animation was cut off midway.
                        val scaleXAnimator = ValueAnimator.ofFloat(view.scaleX, 1.1f).apply {
                            addUpdateListener { view.scaleX = animatedValue as Float }
                            interpolator = decelerateInterpolator
                        }

                        val scaleYAnimator = ValueAnimator.ofFloat(view.scaleY, 1.1f).apply {
                            addUpdateListener { view.scaleY = animatedValue as Float }
                            interpolator = decelerateInterpolator
                        }

                        val alphaAnimator = ValueAnimator.ofFloat(view.alpha, 0.5f).apply {
                            addUpdateListener { view.alpha = animatedValue as Float }
                            interpolator = decelerateInterpolator
                        }

                        pressAnimatorSet = AnimatorSet()
                        pressAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator)
                        pressAnimatorSet.duration =
                            view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                        pressAnimatorSet.start()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // A zero-duration animate() sets the position at once, following each move
                    // event.
                    view.animate()
                        .x(event.rawX + dragOffsetX)
                        .y(event.rawY + dragOffsetY)
                        .setDuration(0)
                        .start()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    (dragView?.parent as? ViewGroup)?.run {
                        snapBehaviors.clear()

                        // The parent's rectangle in its own parent's coordinates; all target
                        // points are in this space.
                        targetBounds.set(
                            x.toInt(),
                            y.toInt(),
                            x.toInt() + width,
                            y.toInt() + height
                        )

                        // Range of allowed top-left positions for the view, e.g. parent 1000x2000,
                        // view 100x100, bounds 0 and margins 20 give x 0..880 and y 0..1880.
                        destBounds.set(
                            boundLeft,
                            boundTop,
                            width - view.width - marginRight,
                            height - view.height - marginBottom
                        )

                        // Four corner candidates, each pairing a parent corner with the matching
                        // corner of destBounds.
                        snapBehaviors.add(SnapBehavior(
                            Point(targetBounds.right, targetBounds.bottom),
                            Point(destBounds.right, destBounds.bottom)
                        ))
                        snapBehaviors.add(SnapBehavior(
                            Point(targetBounds.left, targetBounds.bottom),
                            Point(destBounds.left, destBounds.bottom)
                        ))
                        snapBehaviors.add(SnapBehavior(
                            Point(targetBounds.left, targetBounds.top),
                            Point(destBounds.left, destBounds.top)
                        ))
                        snapBehaviors.add(SnapBehavior(
                            Point(targetBounds.right, targetBounds.top),
                            Point(destBounds.right, destBounds.top)
                        ))

                        // Two edge candidates level with the view's top: the target sits on the
                        // parent's left or right edge at the view's y, and the destination keeps
                        // that y clamped into destBounds so the view slides sideways.
                        snapBehaviors.add(SnapBehavior(
                            Point(targetBounds.left, targetBounds.top + view.y.toInt()),
                            Point(destBounds.left, max(destBounds.top, min(view.y.toInt(), destBounds.bottom)))
                        ))
                        snapBehaviors.add(SnapBehavior(
                            Point(targetBounds.right, targetBounds.top + view.y.toInt()),
                            Point(destBounds.right, max(destBounds.top, min(view.y.toInt(), destBounds.bottom)))
                        ))

                        // The pivot in target-point coordinates; e.g. parent at 0,0 sized
                        // 1000x2000 and view at 100,900 with pivot 50,50 give 150,950, so the
                        // left-edge target 0,900 (about 158 away) beats the right edge (about 851)
                        // and the top-left corner (about 962), and the view snaps to 0,900.
                        val viewPoint = Point(
                            targetBounds.left + view.x.toInt() + view.pivotX.toInt(),
                            targetBounds.top + view.y.toInt() + view.pivotY.toInt()
                        )
                        // Snap to the destination whose target point is nearest to the view's pivot
                        val snapBehavior = snapBehaviors.minByOrNull { behavior ->
                            distance(behavior.targetPoint, viewPoint)
                        }

                        // destPoint is the top-left position the view animates to.
                        val destPoint = (snapBehavior?.destPoint) ?: snapBehaviors[0].destPoint

                        // A release animation still running is left to finish rather than
                        // restarted.
                        if (!releaseAnimatorSet.isRunning) {
                            val translateXAnimator = ValueAnimator.ofFloat(view.x, destPoint.x.toFloat()).apply {
                                addUpdateListener { view.x = animatedValue as Float }
                                interpolator = overshootInterpolator
                            }

                            val translateYAnimator = ValueAnimator.ofFloat(view.y, destPoint.y.toFloat()).apply {
                                addUpdateListener { view.y = animatedValue as Float }
                                interpolator = overshootInterpolator
                            }

                            // Scale and alpha return to 1.0 alongside the move, undoing the press
                            // effect.
                            val scaleXAnimator = ValueAnimator.ofFloat(view.scaleX, 1.0f).apply {
                                addUpdateListener { view.scaleX = animatedValue as Float }
                                interpolator = overshootInterpolator
                            }

                            val scaleYAnimator = ValueAnimator.ofFloat(view.scaleY, 1.0f).apply {
                                addUpdateListener { view.scaleY = animatedValue as Float }
                                interpolator = overshootInterpolator
                            }

                            val alphaAnimator = ValueAnimator.ofFloat(view.alpha, 1.0f).apply {
                                addUpdateListener { view.alpha = animatedValue as Float }
                                interpolator = overshootInterpolator
                            }

                            releaseAnimatorSet = AnimatorSet()
                            releaseAnimatorSet.playTogether(
                                translateXAnimator, translateYAnimator,
                                scaleXAnimator, scaleYAnimator, alphaAnimator
                            )
                            // Uses the system's long duration, slower than the press animation.
                            releaseAnimatorSet.duration =
                                view.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
                            releaseAnimatorSet.start()
                        }
                    }
                }

                else -> {
                    // Other actions, such as extra pointers, are left unhandled so they pass on.
                    return@OnTouchListener false
                }
            }
            // Returning true for down, move, up and cancel keeps the gesture's later events coming
            // to this listener.
            return@OnTouchListener true
        }

    /**
     * Runs only when the helper is registered as a lifecycle observer; paused sets keep their
     * progress for onResume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        if (releaseAnimatorSet.isRunning) {
            releaseAnimatorSet.pause()
        }

        if (pressAnimatorSet.isRunning) {
            pressAnimatorSet.pause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // Resumes only the sets that onPause paused.
        if (releaseAnimatorSet.isPaused) {
            releaseAnimatorSet.resume()
        }

        if (pressAnimatorSet.isPaused) {
            pressAnimatorSet.resume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Removing the listener and clearing the field drops the references between the view and
        // the helper in both directions.
        dragView?.setOnTouchListener(null)
        dragView = null
    }

    companion object {
        /**
         * Euclidean distance computed in doubles, so squaring large coordinate differences cannot
         * overflow as Int arithmetic could.
         */
        private fun distance(pointA: Point, pointB: Point): Double {
            return sqrt(
                (pointB.x.toDouble() - pointA.x.toDouble()).pow(2.0) +
                    (pointB.y.toDouble() - pointA.y.toDouble()).pow(2.0)
            )
        }
    }

    /**
     * Pairs a point compared with the view's pivot with the top-left position the view moves to
     * when that point is nearest.
     */
    data class SnapBehavior(val targetPoint: Point, val destPoint: Point)
}
