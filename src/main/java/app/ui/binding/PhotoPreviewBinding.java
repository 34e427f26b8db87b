/*
 * Holds a preview layout's ConstraintLayout root and its ImageView; callers find these views and
 * pass them in, since no inflate or bind is defined here.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding for the photo preview layout
 */
public final class PhotoPreviewBinding implements ViewBinding {

    public final ConstraintLayout rootLayout;

    public final ImageView photoView;

    public PhotoPreviewBinding(ConstraintLayout rootLayout, ImageView photoView, ConstraintLayout containerLayout) {
        this.rootLayout = rootLayout;
        this.photoView = photoView;
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
