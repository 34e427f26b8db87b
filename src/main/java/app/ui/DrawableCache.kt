/*
 * An app-wide LRU cache of drawables keyed by Int that holds at most ten entries.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.util.LruCache

object DrawableCache {

	val cache = LruCache<Int, Drawable>(10)

}
