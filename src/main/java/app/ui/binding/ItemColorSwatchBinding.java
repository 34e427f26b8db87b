/*
 * Binds the colour swatch item. The layout's root view is the image button itself, so the binding
 * keeps that one view and getRoot returns it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.AppCompatImageButton;

import androidx.viewbinding.ViewBinding;

import com.obnenex.fotobubbler.R;

/**
 * View binding for the colour swatch item layout
 */
public final class ItemColorSwatchBinding implements ViewBinding {

    public final AppCompatImageButton colorSwatchButton;

    public ItemColorSwatchBinding(AppCompatImageButton colorSwatchButton) {
        this.colorSwatchButton = colorSwatchButton;
    }

    /**
     * Callers pass attachToParent as false. With true, inflate returns the parent rather than the
     * inflated button, and the cast no longer holds.
     */
    public static ItemColorSwatchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemColorSwatchBinding((AppCompatImageButton) inflater.inflate(R.layout.item_color_swatch, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return colorSwatchButton;
    }
}
