/*
 * Renders one color swatch as a list item: a button tinted with the swatch's primary color, which
 * shows an on or off icon according to its selected flag and reports clicks through the supplied
 * callback. The item is a fixed snapshot of its swatch, so a selection change needs new items
 * built from the updated list.
 */
package app.presentation.home.swatch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.export.ColorSwatch
import app.ui.binding.ItemColorSwatchBinding
import com.obnenex.fotobubbler.R
import presentation.core.widget.flexadapter.BindingViewHolder
import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder

/**
 * The item id is the primary color as text, so two swatches with the same primary color share an
 * id.
 */
class ColorSwatchItem(
    private val colorSwatch: ColorSwatch,
    private val onColorSwatchClicked: (ColorSwatch) -> Unit
) : Item<ItemViewHolder>(colorSwatch.primaryColor.toString()), View.OnClickListener {

    override fun getViewType(): Int {
        return R.layout.item_color_swatch
    }

    override fun bind(holder: ItemViewHolder, position: Int) {
        val bindingVH = holder as BindingViewHolder<*>
        val binding = bindingVH.binding as ItemColorSwatchBinding
        val button = binding.colorSwatchButton
        button.setImageResource(
            if (colorSwatch.selected) {
                R.drawable.ic_color_swatch_on
            } else {
                R.drawable.ic_color_swatch_off
            }
        )
        button.setColorFilter(colorSwatch.primaryColor)
        button.setOnClickListener(this)
    }

    override fun createViewHolder(parent: ViewGroup): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding  = ItemColorSwatchBinding.inflate(inflater, parent, false)
        return BindingViewHolder(binding)
    }

    override fun unbind(holder: ItemViewHolder) {
        val bindingVH = holder as BindingViewHolder<*>
        super.unbind(bindingVH)
        val binding = bindingVH.binding as ItemColorSwatchBinding
        val button = binding.colorSwatchButton
        // Clearing the listener stops a recycled view from reporting this item's swatch after it
        // is rebound elsewhere.
        button.setOnClickListener(null)
    }

    override fun onClick(view: View) {
        onColorSwatchClicked(colorSwatch)
    }

}
