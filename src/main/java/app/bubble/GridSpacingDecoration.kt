/*
 * Sets the gaps between RecyclerView items through offset rectangles. In grid layouts, an item
 * gets half the spacing on its edge facing the previous item in its line and on its edge facing
 * the previous line. In linear layouts, every item except the first gets the full spacing before
 * it. No offset is added for detached views, a missing layout manager or any other layout type.
 */
package app.bubble

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Zeroing the rect first means that every early return or unmatched case ends with no
        // offset.
        outRect.set(0, 0, 0, 0)

        val position = parent.getChildLayoutPosition(view)
        if (position != RecyclerView.NO_POSITION) {
            val lm = parent.layoutManager
            if (lm == null) {
                return
            }

            // GridLayoutManager extends LinearLayoutManager, so the grid branch must come first or
            // grids would fall into the linear case.
            when (lm) {
                is GridLayoutManager -> {
                    val itemCount = parent.adapter?.itemCount ?: 0
                    // Integer division halves the spacing, so a spacing of 5 gives a keyline of 2.
                    val keyline = spacing / 2
                    if (lm.orientation != RecyclerView.HORIZONTAL) {
                        // rows is the span count. With 3 spans, positions not divisible by 3 get a
                        // left keyline, and positions from 3 on get a top keyline. Fewer items
                        // than spans gives consecutiveItems 0 and no spacing.
                        val consecutiveItems = itemCount / lm.spanCount
                        if (consecutiveItems > 0) {
                            val rows = lm.spanCount
                            if (position % rows != 0) {
                                outRect.left = keyline
                            }
                            if (position >= rows) {
                                outRect.top = keyline
                            }
                        }
                    } else {
                        // Horizontal grids swap the axes: with 3 spans, positions 1, 2, 4 and 5
                        // get a top keyline, and positions 3 and beyond get a left one.
                        val consecutiveItems = itemCount / lm.spanCount
                        if (consecutiveItems > 0) {
                            val rows = lm.spanCount
                            if (position % rows != 0) {
                                outRect.top = keyline
                            }
                            if (position >= rows) {
                                outRect.left = keyline
                            }
                        }
                    }
                }
                is LinearLayoutManager -> {
                    // No spacing before the first item
                    if (position > 0) {
                        when (lm.orientation) {
                            RecyclerView.HORIZONTAL -> outRect.left = spacing
                            else -> outRect.top = spacing
                        }
                    }
                }
            }
        }
    }
}
