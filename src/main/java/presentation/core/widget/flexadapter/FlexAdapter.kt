/*
 * Lets each list item pick its own view type, view holder and binding, so one adapter can show
 * mixed rows. getItemViewType keeps the item it looked up, and onCreateViewHolder tries that item
 * first before it scans the list for any item with the same type. Binding stores the item on the
 * holder, and onViewRecycled then calls that item's unbind. Two items count as the same row when
 * their view type and itemId match, and as unchanged when equals holds.
 */
package presentation.core.widget.flexadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for the [RecyclerView] which is producing a customized list of views for every [Item]
 * in the list passed to it via [ListAdapter.submitList].
 */
open class FlexAdapter<VH : ItemViewHolder> : ListAdapter<Item<VH>, RecyclerView.ViewHolder>(
    ItemDiffCallback()
) {
    /**
     * Holds the item from the latest getItemViewType call and serves only as a hint, because its
     * type is checked against viewType before use.
     */
    private var lastItem: Item<VH>? = null

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        lastItem = item
        return lastItem?.getViewType() ?: throw RuntimeException("Invalid position: $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = lastItem
        ?.takeIf { it.getViewType() == viewType }
        ?.run { createViewHolder(parent) }
        ?: (0 until itemCount).firstNotNullOfOrNull { index ->
            getItem(index).takeIf { it.getViewType() == viewType }
        }?.createViewHolder(parent) ?: throw IllegalArgumentException(
            "Could not find item for view type: $viewType"
        )

    /**
     * Left empty because binding is done in the payload overload below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val itemViewHolder = holder as ItemViewHolder
        val item = getItem(position)
        itemViewHolder.boundItem = item
        item.bind(itemViewHolder as VH, position)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean = (holder as ItemViewHolder)
        .isRecyclable

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val itemViewHolder = holder as ItemViewHolder
        @Suppress("UNCHECKED_CAST")
        (itemViewHolder.boundItem as Item<ItemViewHolder>).unbind(itemViewHolder)
    }

    /**
     * DiffUtil callback
     */
    class ItemDiffCallback<VH : ItemViewHolder> : DiffUtil.ItemCallback<Item<VH>>() {
        override fun areItemsTheSame(
            oldItem: Item<VH>,
            newItem: Item<VH>,
        ): Boolean = oldItem.getViewType() == newItem.getViewType() &&
                oldItem.itemId == newItem.itemId

        override fun areContentsTheSame(
            oldItem: Item<VH>,
            newItem: Item<VH>,
        ): Boolean = oldItem == newItem

        override fun getChangePayload(
            oldItem: Item<VH>,
            newItem: Item<VH>,
        ): Any? = null
    }
}
