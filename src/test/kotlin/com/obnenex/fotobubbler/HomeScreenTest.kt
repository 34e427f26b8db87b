/*
 * Drives the home screen under Robolectric. Each test starts a HomeActivity, picks a photo by URL
 * from the test server, and waits until BubbleCanvasView reports it ready. It then works the
 * canvas through taps and synthetic MotionEvents, and the header, swatch list, preview toggle and
 * drawer through clicks. Assertions read canvas state (bubbleCount, activeBubble, scale, color)
 * and the bitmaps drawn into views. Bubble positions are in source-image pixels while touches are
 * in view pixels, so checks convert with viewToSourceCoord or divide by canvas.scale.
 */
package com.obnenex.fotobubbler

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Bitmap.getPixel and Canvas drawing produce real pixels, which the
 * swatch and preview tests compare.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {

    private lateinit var activity: HomeActivity
    /**
     * Taken from the activity's binding, so every test acts on the view the activity itself shows.
     */
    private lateinit var canvas: BubbleCanvasView

    @Before
    fun startWithAPhoto() {
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        canvas = activity.binding.bubbleCanvas
        // The search screen hands back the picked URL; the home screen loads it.
        activity.pickPhoto(TestServer.baseUrl + "images/green_square.png?" + System.nanoTime())
        // Loading runs asynchronously: right after pickPhoto the progress indicator is already
        // visible, before anything lets the load finish.
        assertEquals(View.VISIBLE, activity.binding.progressIndicator.visibility)
        // Every test starts only once the canvas is ready, so later taps land on a loaded image.
        idleUntil("the photo") { canvas.isReady }
    }

    /**
     * A view-pixel point; the preview tests find source pixel (80, 60), the middle of the 160×120
     * photo, drawn here.
     */
    private fun centre() = PointF(canvas.width / 2f, canvas.height / 2f)

    @Test
    fun aPickedPhotoLoadsIntoTheCanvas() {
        assertEquals(160, canvas.sourceBitmap!!.width)
        assertEquals(120, canvas.sWidth.let { canvas.sHeight })
        assertEquals(View.GONE, activity.binding.emptyStateLayout.visibility)
        assertEquals(View.GONE, activity.binding.progressIndicator.visibility)
    }

    @Test
    fun aTapAddsABubbleAndATapOnABubbleSelectsIt() {
        // With no bubbles the undo button starts disabled, and the first bubble enables it.
        assertFalse(activity.binding.backButton.isEnabled)
        tap(canvas, centre())
        val first = canvas.activeBubble!!
        assertEquals(1, canvas.bubbleCount)
        assertTrue(activity.binding.backButton.isEnabled)
        // The new bubble sits at the tapped point in source coordinates, within half a pixel, and
        // starts at scale 0.5.
        val source = canvas.viewToSourceCoord(centre())!!
        assertEquals(source.x, first.x, 0.5f)
        assertEquals(0.5f, first.scale)

        // A third of the canvas height above the centre lies outside the first bubble, so this tap
        // adds a second bubble instead of selecting one. Tapping the centre again then reselects
        // the same object without adding any.
        tap(canvas, PointF(centre().x, centre().y - canvas.height / 3f))
        assertEquals(2, canvas.bubbleCount)
        assertNotEquals(first, canvas.activeBubble)
        tap(canvas, centre())
        assertSame(first, canvas.activeBubble)
        assertEquals(2, canvas.bubbleCount)

        // The header: undo removes the top bubble, clear removes all.
        activity.binding.backButton.performClick()
        assertEquals(1, canvas.bubbleCount)
        activity.binding.closeButton.performClick()
        assertEquals(0, canvas.bubbleCount)
        assertFalse(activity.binding.closeButton.isEnabled)
    }

    @Test
    fun aOneFingerDragMovesTheSelectedBubble() {
        tap(canvas, centre())
        val bubble = canvas.activeBubble!!
        val before = PointF(bubble.x, bubble.y)
        val down = android.os.SystemClock.uptimeMillis()
        touch(canvas, MotionEvent.ACTION_DOWN, centre(), downTime = down)
        touch(canvas, MotionEvent.ACTION_MOVE, PointF(centre().x + 30f, centre().y + 20f), downTime = down)
        touch(canvas, MotionEvent.ACTION_MOVE, PointF(centre().x + 60f, centre().y + 40f), downTime = down)
        touch(canvas, MotionEvent.ACTION_UP, PointF(centre().x + 60f, centre().y + 40f), downTime = down)
        // Drag distance is in view pixels and the bubble's position in source pixels. With
        // canvas.scale 2, the 60 by 40 drag moves the bubble 30 by 20 source pixels, counted from
        // the down point.
        assertEquals(before.x + 60f / canvas.scale, bubble.x, 0.5f)
        assertEquals(before.y + 40f / canvas.scale, bubble.y, 0.5f)
    }

    @Test
    fun aPinchResizesTheSelectedBubbleAndShrinkingDeletesIt() {
        tap(canvas, centre())
        val bubble = canvas.activeBubble!!
        val c = centre()
        // Sends one gesture: the first finger goes down, then the second at spans[0], then one
        // move for each further span, then both fingers lift. The fingers stay symmetric about the
        // centre, so only the span changes.
        fun pinch(vararg spans: Float) {
            val down = android.os.SystemClock.uptimeMillis()
            fun fingers(span: Float) = arrayOf(PointF(c.x - span / 2, c.y), PointF(c.x + span / 2, c.y))
            touch(canvas, MotionEvent.ACTION_DOWN, fingers(spans[0])[0], downTime = down)
            // Index 1 in the action's pointer-index bits marks the second finger as the one going
            // down.
            touch(canvas, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *fingers(spans[0]), downTime = down)
            spans.drop(1).forEach { touch(canvas, MotionEvent.ACTION_MOVE, *fingers(it), downTime = down) }
            touch(canvas, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *fingers(spans.last()), downTime = down)
            touch(canvas, MotionEvent.ACTION_UP, fingers(spans.last())[0], downTime = down)
        }
        pinch(100f, 110f, 120f, 150f)
        // The ratio counts from the first move's span, not the down span: 0.5 × 150 / 110 ≈ 0.682,
        // whereas 100 would give 0.75.
        assertEquals(0.5f * 150f / 110f, bubble.scale, 0.01f)
        pinch(150f, 140f, 75f)
        // Ratios compound on the current scale: 0.682 × 75 / 140 ≈ 0.365.
        assertEquals(0.5f * 150f / 110f * 75f / 140f, bubble.scale, 0.01f)
        pinch(150f, 140f, 1f)
        // Shrinking to 0.365 × 1 / 140 ≈ 0.0026 removes the bubble instead of leaving a tiny one.
        assertEquals(0, canvas.bubbleCount)

        // Double-tap and drag down: grows the bubble the first tap added.
        tap(canvas, c)
        val tapped = canvas.activeBubble!!
        // With 60 ms before the next down, the second touch counts as part of a double tap. It
        // grows the bubble instead of adding one, so the count stays 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60))
        val down = android.os.SystemClock.uptimeMillis()
        touch(canvas, MotionEvent.ACTION_DOWN, c, downTime = down)
        listOf(20f, 40f).forEach { touch(canvas, MotionEvent.ACTION_MOVE, PointF(c.x, c.y + it), downTime = down) }
        touch(canvas, MotionEvent.ACTION_UP, PointF(c.x, c.y + 40f), downTime = down)
        // Dragging 40 view pixels down takes the bubble from 0.5 to 0.75.
        assertEquals(0.75f, tapped.scale, 0.01f)
        assertEquals(1, canvas.bubbleCount)
    }

    @Test
    fun aSwatchPickRecoloursTheMaskAndTheBackgroundAndRefreshesThePreview() {
        tap(canvas, centre())
        // The swatch is read before the click so that its colours can be compared afterwards.
        val swatch = activity.swatchViewModel.swatches.value!![4]
        // The RecyclerView binds rows only after layout, so the row is awaited before it is
        // clicked.
        idleUntil("the swatch list") { activity.binding.recyclerView.findViewHolderForAdapterPosition(4) != null }
        activity.binding.recyclerView.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.swatchViewModel.swatches.value!![4].selected)
        assertFalse(activity.swatchViewModel.swatches.value!![0].selected)
        assertEquals(swatch.primaryColor, canvas.color)
        // The primary colour goes to the canvas mask and the secondary colour to the content
        // layout's background.
        assertEquals(swatch.secondaryColor, (activity.binding.contentLayout.background as ColorDrawable).color)
        // The card shows the rendered photo: the mask colour at the corner, the photo in the bubble.
        val preview = ((activity.binding.cardView.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        // Pixel (0, 0) lies outside the bubble and shows the mask colour. Pixel (80, 60) is the
        // middle of the 160×120 photo, under the bubble, so it matches the source.
        assertEquals(swatch.primaryColor, preview.getPixel(0, 0))
        assertEquals(canvas.sourceBitmap!!.getPixel(80, 60), preview.getPixel(80, 60))
    }

    @Test
    fun previewModeDrawsTheMaskWithHolesAndTheMenuOpensTheDrawer() {
        tap(canvas, centre())
        activity.binding.actionButton.performClick()
        assertTrue(canvas.previewModeEnabled)
        val screen = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        canvas.draw(Canvas(screen))
        // Source point (2, 2) lies near the photo's corner, away from the centre bubble, so the
        // drawn screen shows the mask colour there.
        val corner = canvas.sourceToViewCoord(2f, 2f)!!
        assertEquals(canvas.color, screen.getPixel(corner.x.toInt(), corner.y.toInt()))
        assertEquals(canvas.sourceBitmap!!.getPixel(80, 60), screen.getPixel(centre().x.toInt(), centre().y.toInt()))
        // A second click on the same button turns preview mode back off.
        activity.binding.actionButton.performClick()
        assertFalse(canvas.previewModeEnabled)

        activity.binding.menuButton.performClick()
        // The host draws no frames by itself: drawing runs the drawer's slide.
        val frame = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // Twenty 50 ms steps give the slide a second of drawn frames before the drawer is checked.
        repeat(20) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            activity.window.decorView.draw(frame)
        }
        assertTrue(activity.binding.rootView.isDrawerOpen(GravityCompat.START))
        assertNotNull(activity.binding.navigationView.menu.findItem(R.id.actionUpgrade))
    }
}
