/*
 * Binds one photo item layout, exposing its ConstraintLayout root and photo ImageView, either
 * through inflate or from views passed in.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.obnenex.fotobubbler.R;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding for the photo item layout
 */
public final class PhotoItemBinding implements ViewBinding {

    public final ConstraintLayout rootLayout;

    public final ImageView photoView;

    public PhotoItemBinding(ConstraintLayout rootLayout, ImageView photoView, ConstraintLayout containerLayout) {
        this.rootLayout = rootLayout;
        this.photoView = photoView;
    }

    /**
     * Attaches the inflated layout to parent only when attachToParent is true. The root must be a
     * ConstraintLayout or the cast throws ClassCastException, and photoView is null when the
     * layout lacks R.id.photoView.
     */
    public static PhotoItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_photo, parent, attachToParent);
        return new PhotoItemBinding((ConstraintLayout) root, root.findViewById(R.id.photoView), (ConstraintLayout) root);
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
