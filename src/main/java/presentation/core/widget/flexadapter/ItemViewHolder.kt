package presentation.core.widget.flexadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the item set on bind so recycling can call its unbind.
 */
open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item that is currently bound to the view of this holder.
     */
    var boundItem: Item<*>? = null
}
