package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * View binding for the button bar layout
 */
public final class ButtonBarBinding implements i.y.a {

    public final AppCompatImageButton nextButton;

    public final AppCompatImageButton previousButton;


    public ButtonBarBinding(AppCompatImageButton nextButton,
                             AppCompatImageButton previousButton) {
        this.nextButton = nextButton;
        this.previousButton = previousButton;
    }

    @Override
    public View a() {
        return nextButton;
    }
}
