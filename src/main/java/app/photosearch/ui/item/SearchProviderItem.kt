/*
 * Shows the search provider logo as the first list row and passes the stored URL to a callback
 * when the logo is tapped. The click listener is attached in bind and cleared in unbind, so a
 * recycled view holder stops calling this item.
 */
package app.photosearch.ui.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ItemSearchProviderLogoBinding
import com.obnenex.fotobubbler.R
import presentation.core.widget.flexadapter.BindingViewHolder
import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder

class SearchProviderItem(
  private val url: String,
  private val onClicked: (String) -> Unit
) : Item<ItemViewHolder>(), View.OnClickListener {

  override fun getViewType(): Int = R.layout.item_search_provider_logo

  override fun createViewHolder(parent: ViewGroup): ItemViewHolder =
    BindingViewHolder(
      ItemSearchProviderLogoBinding
        .inflate(LayoutInflater.from(parent.context), parent, false)
    )

  /**
   * Only the click listener is set here; the position is not used.
   */
  override fun bind(holder: ItemViewHolder, position: Int) {
    (holder as BindingViewHolder<ItemSearchProviderLogoBinding>).binding.ivSearchProviderLogo.setOnClickListener(this)
  }

  override fun unbind(holder: ItemViewHolder) {
    super.unbind(holder)
    (holder as BindingViewHolder<ItemSearchProviderLogoBinding>).binding.ivSearchProviderLogo.setOnClickListener(null)
  }

  /**
   * The view argument is ignored; the callback gets the URL given at construction.
   */
  override fun onClick(v: View?) {
    onClicked(url)
  }
}
