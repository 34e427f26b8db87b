/*
 * Shows one photo search result as a list row and reports taps on it. The base Item gets the
 * preview URL as its argument, or an empty string when it is null. Binding loads the preview URL
 * with Glide into the row's image view, using centerInside scaling, a custom transition and a
 * solid placeholder color. The click listener is attached in bind and removed in unbind, so a
 * recycled view stops calling this item.
 */
package app.photosearch.ui.item

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.domain.photosearch.PhotoSearchItem
import app.ui.DrawableTransitionFactory
import app.ui.binding.PhotoItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.obnenex.fotobubbler.R
import presentation.core.widget.flexadapter.BindingViewHolder
import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder

class PhotoItem(
  private val photo: PhotoSearchItem,
  private val onPhotoClicked: (PhotoSearchItem) -> Unit
): Item<ItemViewHolder>(photo.previewUrl ?: ""), View.OnClickListener {

  /**
   * Built once per item and reused on every bind.
   */
  private val requestOptions = RequestOptions().centerInside()
  private val transitionOptions = DrawableTransitionOptions().transition(DrawableTransitionFactory())

  override fun getViewType(): Int = R.layout.item_photo

  override fun createViewHolder(parent: ViewGroup): ItemViewHolder =
    BindingViewHolder(
      PhotoItemBinding
        .inflate(LayoutInflater.from(parent.context), parent, false)
    )

  override fun bind(holder: ItemViewHolder, position: Int) {
    // Relies on the holder coming from createViewHolder above.
    val photoView = (holder as BindingViewHolder<PhotoItemBinding>).binding.photoView
    Glide
      .with(photoView.context)
      .load(photo.previewUrl)
      .transition(transitionOptions)
      .placeholder(
        ColorDrawable(
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the color lookup takes a theme argument, here null; older versions use
            // the single-argument form.
            photoView.resources.getColor(R.color.photo_item_placeholder, null)
          } else {
            photoView.resources.getColor(R.color.photo_item_placeholder)
          }
        )
      )
      .apply(requestOptions)
      .into(photoView)
    photoView.setOnClickListener(this)
  }

  override fun unbind(holder: ItemViewHolder) {
    super.unbind(holder)
    (holder as BindingViewHolder<PhotoItemBinding>).binding.photoView.setOnClickListener(null)
  }

  /**
   * The tapped view is ignored; the callback always receives this item's photo.
   */
  override fun onClick(v: View?) {
    onPhotoClicked(photo)
  }
}
