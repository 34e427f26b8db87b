/*
 * Builds ColorSwatchViewModel for a ViewModelProvider, passing on the swatch list held by the
 * factory.
 */
package app.export

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ColorSwatchViewModelFactory(private val swatches: List<ColorSwatch>)
    : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted.
        return ColorSwatchViewModel(swatches) as T
    }
}
