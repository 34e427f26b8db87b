/*
 * On tap, hands the swatch and current list, or an empty one, to selectSwatch.
 */
package app.export

class SwatchSelectionAction(private val owner: SwatchListObserver) : (ColorSwatch) -> Unit {

    override fun invoke(swatch: ColorSwatch) {
        with(owner.activity.swatchViewModel) {
            selectSwatch(swatch, swatches.value ?: listOf())
        }
    }

}
