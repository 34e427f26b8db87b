package presentation.core.widget.flexadapter

import android.view.ViewGroup
import androidx.annotation.CallSuper
import java.util.concurrent.atomic.AtomicLong

/**
 * Item to be rendered in the [RecyclerView] by the [FlexAdapter].
 *
 * @param itemId used to compare items when calculating diffs for incremental updates to the data
 *               set of the RecyclerView adapter.
 */
abstract class Item<VH : ItemViewHolder>(
    val itemId: Long = idCounter.decrementAndGet(),
) {

    /**
     * Equivalent to [Item] constructor which takes an [itemId] explicitly. This implementation
     * hashes item's key to set [itemId].
     */
    constructor(key: CharSequence) : this(hash(key))

    /**
     * Return the view type of this item. This will be used by the [FlexAdapter] to create view
     * holders of correct type in [FlexAdapter.onCreateViewHolder].
     */
    abstract fun getViewType(): Int

    /**
     * Create the view holder for this item.
     */
    abstract fun createViewHolder(parent: ViewGroup): VH

    /**
     * Bind this item to the given [holder].
     */
    abstract fun bind(holder: VH, position: Int)

    /**
     * Set [holder]'s [ItemViewHolder.boundItem] to null.
     */
    @CallSuper
    open fun unbind(holder: VH) {
        // Overrides must call super so the holder drops its reference to this item.
        holder.boundItem = null
    }

    /**
     * Items built without a key get ids -1, -2 and so on, unique within the process.
     */
    companion object {
        private val idCounter = AtomicLong(0)
        private const val FNV_OFFSET_BASIS = -0x340d631b7bdddcdb
        private const val FNV_PRIME = 0x100000001b3

        /**
         * 64-bit FNV-1a over the UTF-16 chars: xor each char code, then multiply, with overflow
         * wrapping. Equal keys always give equal ids.
         */
        private fun hash(key: CharSequence): Long = FNV_OFFSET_BASIS.let { hash ->
            (0 until key.length).fold(hash) { acc, i ->
                (acc xor key[i].code.toLong()) * FNV_PRIME
            }
        }
    }
}
