/*
 * Gives Glide the same cross-fade transition for every load, whatever the data source or
 * first-resource flag. animTime is in milliseconds and defaults to 300, and true turns on
 * cross-fading.
 */
package app.ui

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableTransitionFactory(animTime: Int = 300) : TransitionFactory<Drawable> {

    val transition = DrawableCrossFadeTransition(animTime, true)

    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> {
        return transition
    }
}
