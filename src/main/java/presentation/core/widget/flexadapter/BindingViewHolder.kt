package presentation.core.widget.flexadapter

import androidx.viewbinding.ViewBinding

/**
 * View holder for binding items where the view is produced by view binding.
 */
class BindingViewHolder<T : ViewBinding>(
    val binding: T,
) : ItemViewHolder(binding.root)
