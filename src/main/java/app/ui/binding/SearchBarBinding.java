/*
 * Groups the views of a search panel under a ConstraintLayout root: a text input with cancel,
 * clear and paste buttons, and a results list with loading and empty states. The constructor
 * assigns the fields from views already found, and getRoot returns that root.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

/**
 * View binding for the search layout
 */
public final class SearchBarBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final AppCompatImageButton cancelButton;

    public final AppCompatImageButton clearButton;

    public final TextView emptyText;

    public final CircularProgressIndicator loadingIndicator;

    public final AppCompatImageButton pasteButton;

    public final MaterialCardView searchCard;

    /**
     * Because this is a TextInputEditText, its text comes from getText(), which returns an
     * Editable rather than a String.
     */
    public final TextInputEditText searchInput;

    public final RecyclerView resultsList;

    /**
     * Arguments bind by position. cancelButton, clearButton and pasteButton share a type, as do
     * rootView and constraintLayout, so a swapped pair compiles and binds the wrong view.
     */
    public SearchBarBinding(ConstraintLayout rootView,
                            AppCompatImageButton cancelButton,
                            AppCompatImageButton clearButton,
                            AppCompatImageButton pasteButton,
                            TextInputEditText searchInput,
                            ImageView imageView,
                            CircularProgressIndicator loadingIndicator,
                            RecyclerView resultsList,
                            MaterialCardView searchCard,
                            ConstraintLayout constraintLayout,
                            TextView emptyText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.clearButton = clearButton;
        this.emptyText = emptyText;
        this.loadingIndicator = loadingIndicator;
        this.pasteButton = pasteButton;
        this.searchCard = searchCard;
        this.searchInput = searchInput;
        this.resultsList = resultsList;
    }

    /**
     * Returns the ConstraintLayout passed first to the constructor.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
