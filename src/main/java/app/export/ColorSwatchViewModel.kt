/*
 * Keeps a list of color swatches and the currently chosen one, and publishes both as LiveData for
 * the screen to observe. Creation selects the first swatch. Each selectSwatch call then
 * republishes the list with fresh selection flags, along with the chosen swatch.
 */
package app.export

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ColorSwatchViewModel(swatches: List<ColorSwatch>) : ViewModel() {
    var saveOptions: SaveOptions? = null
    var selectedTitle: String? = null

    private val mutableSwatches = MutableLiveData<List<ColorSwatch>>()
    val swatches: LiveData<List<ColorSwatch>> = mutableSwatches

    private val mutableSelected = MutableLiveData<ColorSwatch>()
    val selected: LiveData<ColorSwatch> = mutableSelected

    init {
        // An empty list makes first() throw NoSuchElementException here, so the ViewModel cannot
        // be built without at least one swatch.
        selectSwatch(swatches.first(), swatches)
    }

    fun selectSwatch(swatch: ColorSwatch, swatches: List<ColorSwatch>) {
        mutableSwatches.value = swatches.map {
            ColorSwatch(
                primaryColor = it.primaryColor,
                secondaryColor = it.secondaryColor,
                selected = it == swatch
            )
        }
        mutableSelected.value = swatch
    }

}
