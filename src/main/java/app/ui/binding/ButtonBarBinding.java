/*
 * Holds the next and previous image buttons for view-binding style access, with getRoot reporting
 * nextButton as the binding's root view.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * View binding for the button bar layout
 */
public final class ButtonBarBinding implements ViewBinding {

    public final AppCompatImageButton nextButton;

    public final AppCompatImageButton previousButton;


    /**
     * Both buttons arrive ready-made; this constructor performs no view lookup.
     */
    public ButtonBarBinding(AppCompatImageButton nextButton,
                             AppCompatImageButton previousButton) {
        this.nextButton = nextButton;
        this.previousButton = previousButton;
    }

    @Override
    public View getRoot() {
        return nextButton;
    }
}
