package app.export

import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity

import androidx.lifecycle.Observer

import app.presentation.home.swatch.ColorSwatchItem

import java.util.ArrayList

class SwatchListObserver(val activity: HomeActivity) : Observer<List<ColorSwatch>> {

    override fun onChanged(swatches: List<ColorSwatch>) {
        val items = ArrayList<Any>()
        items.addAll(swatches.map { swatch ->
            ColorSwatchItem(swatch, SwatchSelectionAction(this))
        })
        activity.swatchSection.j(items)
    }

}
