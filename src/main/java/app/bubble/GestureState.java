package app.bubble;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;

public class GestureState {

    public final Context context;
    public final GestureCallback callback;
    public boolean inProgress = false;
    public boolean eventAboveAnchor = false;
    public int anchoredScaleMode = 0;
    public float anchorX;
    public float anchorY;
    public long eventTime = 0;
    public boolean quickScaleEnabled = false;
    public GestureDetector gestureDetector;
    public boolean stylusScaleEnabled = false;
    public float currentSpanY = 0f;
    public float currentSpan = 0;
    public float previousSpan = 0;
    public float initialSpan = 0;
    public float currentSpanX = 0;

    public GestureState(
            final Context context,
            final GestureCallback callback
    ) {
        this.context = context;
        this.callback = callback;
        // The checks use the app's targetSdkVersion, not the device's OS version. With a target of
        // 18 or lower, gestureDetector stays null and quickScaleEnabled stays false.
        final int version = context.getApplicationInfo().targetSdkVersion;
        if (version > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            quickScaleEnabled = true;
            if (this.gestureDetector == null) {
                final DoubleTapListener gestureListener = new DoubleTapListener(this);
                this.gestureDetector = new GestureDetector(context, gestureListener, null);
            }
        }
        // Stylus scaling is on only for a target of 23 or higher.
        if (version > Build.VERSION_CODES.LOLLIPOP_MR1) {
            stylusScaleEnabled = true;
        }
    }

    /**
     * Any nonzero anchoredScaleMode counts as anchored; DoubleTapListener sets it to 1.
     */
    public final boolean inAnchoredScaleMode() {
        return anchoredScaleMode != 0;
    }

    public interface GestureCallback {
        void onScaleEnd(final GestureState state);

        boolean onScaleBegin(final GestureState state);

        boolean onScale(final GestureState state);
    }
}
