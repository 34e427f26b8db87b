/*
 * Collects the views of a drawer-based screen, built around the bubble canvas, into final fields
 * so callers reach them without repeated lookups. The constructor assigns the fields from views
 * that have already been found, and getRoot exposes the outer DrawerLayout as the view to show.
 * Nothing here inflates the layout or searches the hierarchy; that work happens wherever the
 * constructor is called.
 */
package app.ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView;
import com.obnenex.fotobubbler.presentation.core.widget.ClickThruMaterialToolbar;

/**
 * View binding for the drawer layout with the bubble canvas
 */
public final class MainLayoutBinding implements ViewBinding {
    /**
     * This is the outermost view, and getRoot returns it, so it is the view a caller attaches to a
     * window or parent.
     */
    public final DrawerLayout rootView;

    public final MaterialButton actionButton;

    public final AppCompatImageButton backButton;

    public final BubbleCanvasView bubbleCanvas;

    public final MaterialCardView cardView;

    public final AppCompatImageButton closeButton;

    public final ConstraintLayout contentLayout;

    public final ConstraintLayout emptyStateLayout;

    public final LinearLayout footerContainer;

    public final LinearLayout headerContainer;

    public final ImageView logoImage;

    public final AppCompatImageButton menuButton;

    public final NavigationView navigationView;

    public final CircularProgressIndicator progressIndicator;

    public final RecyclerView recyclerView;

    public final AppCompatImageButton searchButton;

    /**
     * A second DrawerLayout, separate from rootView; because the two share a type, only the
     * constructor argument order tells them apart.
     */
    public final DrawerLayout secondaryDrawer;

    public final AppCompatImageButton shareButton;

    /**
     * Custom toolbar type from the app's widget package, held like the other views.
     */
    public final ClickThruMaterialToolbar toolbar;

    /**
     * Arguments bind by position, and many share a type: five AppCompatImageButtons, two
     * DrawerLayouts, two ConstraintLayouts, two LinearLayouts and two ImageViews. Swapping two
     * arguments of the same type still compiles but points a field at the wrong view. Callers must
     * keep this exact order, which differs from the field order.
     */
    public MainLayoutBinding(DrawerLayout rootView, MaterialCardView cardView,
                              LinearLayout footerContainer,
                              ClickThruMaterialToolbar toolbar,
                              LinearLayout headerContainer,
                              AppCompatImageButton backButton,
                              AppCompatImageButton closeButton,
                              AppCompatImageButton menuButton,
                              MaterialButton actionButton,
                              AppCompatImageButton searchButton,
                              AppCompatImageButton shareButton,
                              BubbleCanvasView bubbleCanvas,
                              ConstraintLayout contentLayout,
                              DrawerLayout secondaryDrawer,
                              ImageView imageView,
                              ImageView logoImage,
                              NavigationView navigationView,
                              CircularProgressIndicator progressIndicator,
                              ConstraintLayout emptyStateLayout,
                              RecyclerView recyclerView) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.backButton = backButton;
        this.bubbleCanvas = bubbleCanvas;
        this.cardView = cardView;
        this.closeButton = closeButton;
        this.contentLayout = contentLayout;
        this.emptyStateLayout = emptyStateLayout;
        this.footerContainer = footerContainer;
        this.headerContainer = headerContainer;
        this.logoImage = logoImage;
        this.menuButton = menuButton;
        this.navigationView = navigationView;
        this.progressIndicator = progressIndicator;
        this.recyclerView = recyclerView;
        this.searchButton = searchButton;
        this.secondaryDrawer = secondaryDrawer;
        this.shareButton = shareButton;
        this.toolbar = toolbar;
    }

    /**
     * Returns the DrawerLayout passed first to the constructor.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
