/*
 * Tests home screen rules under Robolectric. The tests cover how the canvas picks or adds bubbles
 * on a tap, and how it bounds their scale. They cover how FlexAdapter types and compares items,
 * and how GridSpacingDecoration spaces grids and lists. They also cover how the preview card snaps
 * and re-scales after a drag. Each test starts a fresh HomeActivity. Canvas tests first load a
 * blank 200 × 200 bitmap and wait until it is ready. Touches go through the shared touch helper,
 * and animations are run by idling the main looper.
 */
package com.obnenex.fotobubbler

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bubble.GridSpacingDecoration
import app.export.ColorSwatch
import app.photosearch.ui.item.SearchProviderItem
import app.presentation.home.swatch.ColorSwatchItem
import app.ui.binding.ItemSearchProviderLogoBinding
import com.davemorrissey.labs.subscaleview.ImageSource
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView
import com.obnenex.fotobubbler.presentation.core.widget.DragAndSnapHelper
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import presentation.core.widget.flexadapter.BindingViewHolder
import presentation.core.widget.flexadapter.FlexAdapter
import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeRulesTest {

    private lateinit var activity: HomeActivity
    private lateinit var canvas: BubbleCanvasView

    @Before
    fun start() {
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        canvas = activity.binding.bubbleCanvas
    }

    private fun loadPlainPhoto() {
        canvas.setImage(ImageSource.bitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        idleUntil("the canvas") { canvas.isReady }
    }

    @Test
    fun tapsNeedAReadyImageMissOnTheRimAndPickTheTopmostOfOverlappingBubbles() {
        // Before any image is ready, a tap adds nothing.
        BubbleCanvasView.handleTap(canvas, PointF(50f, 50f))
        assertEquals(0, canvas.bubbleCount)

        loadPlainPhoto()
        // A tap on an empty spot adds a bubble and makes it the active one.
        BubbleCanvasView.handleTap(canvas, PointF(100f, 100f))
        val a = canvas.activeBubble!!
        // Tap positions below are offsets of this radius from the first bubble's centre.
        val r = a.scaledRadius
        // Exactly on the rim is outside: a second, overlapping bubble is added.
        BubbleCanvasView.handleTap(canvas, PointF(100f + r, 100f))
        val b = canvas.activeBubble!!
        assertNotSame(a, b)
        assertEquals(2, canvas.bubbleCount)
        // Inside both: the topmost, the one selected last, keeps the selection.
        BubbleCanvasView.handleTap(canvas, PointF(100f + r / 2, 100f))
        assertSame(b, canvas.activeBubble)
        // At 100 - r / 2 the point lies r / 2 from a's centre and 1.5 r from b's centre, so a is
        // picked.
        BubbleCanvasView.handleTap(canvas, PointF(100f - r / 2, 100f))
        assertSame(a, canvas.activeBubble)
        // Back inside both bubbles, a now counts as the topmost because it was selected last, so
        // it stays active.
        BubbleCanvasView.handleTap(canvas, PointF(100f + r / 2, 100f))
        assertSame(a, canvas.activeBubble)
        // Only one bubble is selected at a time.
        assertTrue(a.isSelected)
        assertFalse(b.isSelected)
    }

    @Test
    fun scalingIsBoundedByTheViewAndBelowOneUnitDeletesTheTopBubble() {
        loadPlainPhoto()
        BubbleCanvasView.handleTap(canvas, PointF(60f, 60f))
        BubbleCanvasView.handleTap(canvas, PointF(150f, 150f))
        val top = canvas.activeBubble!!
        // The bound: the smaller view side divided by the base radius.
        val maxScale = minOf(canvas.width, canvas.height) / top.baseRadius
        // One percent past the bound is not applied; the test expects the scale to read 0.5
        // afterwards.
        BubbleCanvasView.scaleActiveBubble(canvas, maxScale * 1.01f)
        assertEquals(0.5f, top.scale)
        BubbleCanvasView.scaleActiveBubble(canvas, maxScale * 0.99f)
        // One percent under the bound is applied, to within 0.0001.
        assertEquals(maxScale * 0.99f, top.scale, 0.0001f)
        // This scale makes the product with baseRadius 0.99, under one unit. The top bubble is
        // deleted, and the remaining one is left selected.
        BubbleCanvasView.scaleActiveBubble(canvas, 0.99f / top.baseRadius)
        assertEquals(1, canvas.bubbleCount)
        assertTrue(canvas.activeBubble!!.isSelected)
    }

    @Test
    fun flexAdapterTypesItemsByLayoutAndDiffsByTypeAndId() {
        val adapter = FlexAdapter<ItemViewHolder>()
        val swatch = ColorSwatchItem(ColorSwatch(1, 2)) {}
        val provider = SearchProviderItem("https://example.org/") {}
        adapter.submitList(listOf<Item<ItemViewHolder>>(swatch, provider))
        // The view type of an item is its layout id.
        assertEquals(R.layout.item_color_swatch, adapter.getItemViewType(0))
        assertEquals(R.layout.item_search_provider_logo, adapter.getItemViewType(1))
        // A type other than the last one asked for is found among the items.
        adapter.getItemViewType(0)
        // Creating a holder from a layout id produces that layout's binding class.
        val holder = adapter.onCreateViewHolder(activity.binding.recyclerView, R.layout.item_search_provider_logo)
        assertTrue((holder as BindingViewHolder<*>).binding is ItemSearchProviderLogoBinding)
        // A view type that matches no item, here 42, fails with IllegalArgumentException.
        val unknown = runCatching { adapter.onCreateViewHolder(activity.binding.recyclerView, 42) }
        assertTrue(unknown.exceptionOrNull() is IllegalArgumentException)

        val diff = FlexAdapter.ItemDiffCallback<ItemViewHolder>()
        // Swatches that share their first value count as the same item even when the rest differs.
        // A different first value does not.
        assertTrue(diff.areItemsTheSame(swatch, ColorSwatchItem(ColorSwatch(1, 5, true)) {}))
        assertFalse(diff.areItemsTheSame(swatch, ColorSwatchItem(ColorSwatch(3, 2)) {}))
        // The same id under a different view type counts as a different item.
        val sameIdOtherType = object : Item<ItemViewHolder>(swatch.itemId) {
            override fun getViewType() = R.layout.item_photo
            override fun createViewHolder(parent: android.view.ViewGroup) = throw UnsupportedOperationException()
            override fun bind(holder: ItemViewHolder, position: Int) {}
        }
        assertFalse(diff.areItemsTheSame(swatch, sameIdOtherType))
        // An item with equal swatch values still reports changed contents.
        assertFalse(diff.areContentsTheSame(swatch, ColorSwatchItem(ColorSwatch(1, 2)) {}))
    }

    /**
     * Lays out count swatches in a 1000 × 5000 list under the given manager. Then asks the
     * decoration for each child's offsets.
     */
    private fun offsets(manager: RecyclerView.LayoutManager, count: Int, spacing: Int): List<Rect> {
        val list = RecyclerView(activity)
        list.layoutManager = manager
        list.adapter = FlexAdapter<ItemViewHolder>().apply {
            submitList(List(count) { ColorSwatchItem(ColorSwatch(it, it)) {} })
        }
        val decoration = GridSpacingDecoration(spacing)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { i ->
            Rect().also { decoration.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }
        }
    }

    @Test
    fun gridSpacingGivesHalfGapsInGridsAndLeadingGapsInLists() {
        // Spacing 9 in three columns. Items after the first column get 9 / 2 = 4, rounded down, on
        // the left. Rows after the first get 4 on top. Right and bottom offsets stay 0.
        val grid = offsets(GridLayoutManager(activity, 3), 12, 9)
        assertEquals(Rect(0, 0, 0, 0), grid[0])
        assertEquals(Rect(4, 0, 0, 0), grid[1])
        assertEquals(Rect(0, 4, 0, 0), grid[3])
        assertEquals(Rect(4, 4, 0, 0), grid[4])
        // With only two items, the second gets no left gap, unlike in a full grid.
        assertEquals(Rect(0, 0, 0, 0), offsets(GridLayoutManager(activity, 3), 2, 9)[1])
        // A second row that is not full starts at the left edge.
        assertEquals(Rect(0, 4, 0, 0), offsets(GridLayoutManager(activity, 3), 4, 9)[3])
        // Laid out sideways, the three spans become rows. Item 1 gets the top half-gap, and item
        // 3, the first of the second column, gets the left half-gap.
        val sideways = offsets(GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false), 12, 9)
        assertEquals(Rect(0, 4, 0, 0), sideways[1])
        assertEquals(Rect(4, 0, 0, 0), sideways[3])
        // Lists put the whole gap of 9 before every item except the first: on top when vertical,
        // on the left when horizontal.
        val linear = offsets(LinearLayoutManager(activity), 3, 9)
        assertEquals(Rect(0, 0, 0, 0), linear[0])
        assertEquals(Rect(0, 9, 0, 0), linear[1])
        assertEquals(Rect(9, 0, 0, 0), offsets(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false), 3, 9)[2])
    }

    @Test
    fun thePreviewCardSnapsToTheNearestCornerOrSide() {
        val card = activity.binding.cardView
        card.visibility = View.VISIBLE
        // The card is measured only once it is visible, so the test waits for a width.
        idleUntil("the card's layout") { card.width > 0 }
        val parent = card.parent as View
        // Presses the card at its centre, moves it by setting x and y, and releases it at the new
        // spot. Then it idles two seconds so the snap animation can finish.
        fun dropAt(x: Float, y: Float): PointF {
            val down = android.os.SystemClock.uptimeMillis()
            val start = PointF(card.x + card.width / 2, card.y + card.height / 2)
            touch(card, MotionEvent.ACTION_DOWN, start, downTime = down)
            card.x = x
            card.y = y
            touch(card, MotionEvent.ACTION_UP, PointF(x, y), downTime = down)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            return PointF(card.x, card.y)
        }
        // Half out at the bottom-left corner: snaps into it.
        assertEquals(PointF(0f, (parent.height - card.height).toFloat()), dropAt(-10f, parent.height - card.height / 2f))
        // Near the middle of the right side: snaps to the side at the same height.
        val y = parent.height / 2f - card.height / 2
        // 15 pixels short of the right edge snaps to x = parent width - card width, keeping the
        // same y.
        assertEquals(PointF((parent.width - card.width).toFloat(), y), dropAt(parent.width - card.width - 15f, y))
        // After the drop, the card is fully opaque again.
        assertEquals(1f, card.alpha)
    }

    @Test
    fun grabbingTheCardAgainAsItSnapsRunsOnlyTheNewAnimations() {
        val xs = mutableListOf<Float>()
        val scales = mutableListOf<Float>()
        // Records every x and horizontal scale written to the card, so the test can see which
        // animations ran.
        val card = object : View(activity) {
            override fun setX(x: Float) { xs += x; super.setX(x) }
            override fun setScaleX(scaleX: Float) { scales += scaleX; super.setScaleX(scaleX) }
        }
        // A 100 × 100 card inside a 400 × 600 parent.
        val parent = FrameLayout(activity).apply { addView(card, 100, 100) }
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 400, 600)
        val helper = DragAndSnapHelper().also { it.dragView = card }
        card.setOnTouchListener(helper.touchListener)
        touch(card, MotionEvent.ACTION_DOWN, PointF(50f, 50f))
        shadowOf(Looper.getMainLooper()).idle()
        card.x = 10f
        // Released at x = 10, which starts a snap.
        touch(card, MotionEvent.ACTION_UP, PointF(60f, 50f))

        // Grabbed again before the snap's first frame: the new press starts from the enlarged card.
        scales.clear()
        touch(card, MotionEvent.ACTION_DOWN, PointF(60f, 50f))
        shadowOf(Looper.getMainLooper()).idle()
        // Every scale written is 1.1. The release's shrink never ran, and the new press did not
        // start over from 1.
        assertEquals(listOf(1.1f), scales.distinct())
        card.x = 280f
        xs.clear()
        touch(card, MotionEvent.ACTION_UP, PointF(330f, 50f))
        shadowOf(Looper.getMainLooper()).idle()
        // Dropped at x = 280, the 100-wide card snaps right to 400 - 100 = 300. No x below 280 is
        // written, so the earlier snap toward the left edge no longer runs.
        assertTrue(xs.all { it >= 280f })
        assertEquals(300f, card.x)
    }
}
