/*
 * Binds a layout of two button toggle groups, plus confirm and cancel buttons, under a
 * LinearLayout root. bind looks each view up by id under a given root and hands the results to the
 * constructor, which assigns the fields it holds.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.obnenex.fotobubbler.R;

/**
 * View binding for the toggle group layout
 */
public final class ToggleGroupBinding implements ViewBinding {

    public final MaterialButton cancelButton;

    public final MaterialButton confirmButton;

    public final LinearLayout rootLayout;

    public final MaterialButtonToggleGroup sizeToggleGroup;

    public final MaterialButtonToggleGroup styleToggleGroup;

    public ToggleGroupBinding(LinearLayout rootLayout,
                               MaterialButtonToggleGroup sizeToggleGroup,
                               MaterialButtonToggleGroup styleToggleGroup,
                               MaterialButton qualityMaxButton,
                               MaterialButton formatWebpButton, MaterialButton qualityHighButton,
                               MaterialButton qualityMediumButton,
                               MaterialButton qualityLowButton,
                               MaterialButton formatJpegButton,
                               MaterialButton formatPngButton,
                               MaterialButton confirmButton,
                               MaterialButton cancelButton) {
        this.rootLayout = rootLayout;
        this.sizeToggleGroup = sizeToggleGroup;
        this.styleToggleGroup = styleToggleGroup;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    /**
     * The view must be a LinearLayout or the cast throws ClassCastException. Each findViewById
     * searches the view and its descendants and returns null for an id it cannot find, which
     * leaves that field null with no error here. The generic lookup casts its result to the
     * parameter type, so a view of the wrong widget class fails here with ClassCastException.
     */
    public static ToggleGroupBinding bind(View view) {
        return new ToggleGroupBinding((LinearLayout) view,
                view.findViewById(R.id.sizeToggleGroup), view.findViewById(R.id.styleToggleGroup),
                view.findViewById(R.id.btnQualityMax), view.findViewById(R.id.btnFormatWebp),
                view.findViewById(R.id.btnQualityHigh), view.findViewById(R.id.btnQualityMedium),
                view.findViewById(R.id.btnQualityLow), view.findViewById(R.id.btnFormatJpeg),
                view.findViewById(R.id.btnFormatPng), view.findViewById(R.id.confirmButton),
                view.findViewById(R.id.cancelButton));
    }

    /**
     * Returns the LinearLayout passed first to the constructor.
     */
    @Override
    public View getRoot() {
        return rootLayout;
    }
}
