package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding for the photo item layout
 */
public final class PhotoItemBinding implements i.y.a {

    public final ConstraintLayout rootLayout;

    public final ImageView photoView;

    /**
     * Both layouts share a type; the first one becomes the root.
     */
    public PhotoItemBinding(ConstraintLayout rootLayout, ImageView photoView, ConstraintLayout containerLayout) {
        this.rootLayout = rootLayout;
        this.photoView = photoView;
    }

    @Override
    public View a() {
        return rootLayout;
    }
}
