/*
 * Applies a selected swatch to the home screen: primary color to the bubble canvas, secondary
 * color to the content background, then refreshes the preview to reflect both.
 */
package app.export

import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity

import androidx.lifecycle.Observer

class ColorSwatchObserver(private val activity: HomeActivity) : Observer<ColorSwatch> {

    override fun onChanged(swatch: ColorSwatch) {
        with(activity.binding) {
            bubbleCanvas.color = swatch.primaryColor
            contentLayout.setBackgroundColor(
                swatch.secondaryColor
            )
        }
        activity.refreshPreview()
    }

}
