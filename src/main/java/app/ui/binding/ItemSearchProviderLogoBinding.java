/*
 * Binds the search provider logo item. The layout's root view is the image view itself, so the
 * binding keeps that one view and getRoot returns it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.obnenex.fotobubbler.R;

/**
 * View binding for the search provider logo item layout
 */
public final class ItemSearchProviderLogoBinding implements ViewBinding {

    public final ImageView ivSearchProviderLogo;

    public ItemSearchProviderLogoBinding(ImageView ivSearchProviderLogo) {
        this.ivSearchProviderLogo = ivSearchProviderLogo;
    }

    /**
     * Callers pass attachToParent as false. With true, inflate returns the parent rather than the
     * inflated image view, and the cast no longer holds.
     */
    public static ItemSearchProviderLogoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemSearchProviderLogoBinding((ImageView) inflater.inflate(R.layout.item_search_provider_logo, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return ivSearchProviderLogo;
    }
}
