/*
 * Turns each emitted swatch list into adapter items and submits them to the activity's swatch
 * section as its new list.
 */
package app.export

import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity

import androidx.lifecycle.Observer

import app.presentation.home.swatch.ColorSwatchItem

import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder

import java.util.ArrayList

class SwatchListObserver(val activity: HomeActivity) : Observer<List<ColorSwatch>> {

    override fun onChanged(swatches: List<ColorSwatch>) {
        val items = ArrayList<Item<ItemViewHolder>>()
        items.addAll(swatches.map { swatch ->
            ColorSwatchItem(swatch, SwatchSelectionAction(this))
        })
        activity.swatchSection.submitList(items)
    }

}
