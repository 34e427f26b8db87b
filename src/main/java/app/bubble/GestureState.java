package app.bubble;

import android.content.Context;
import android.view.GestureDetector;

public class GestureState {

    public final Context context;
    public final GestureCallback callback;
    public boolean isDragging = false;
    public boolean isScaling = false;
    public int tapState = 0;
    public float lastTapX;
    public float lastTapY;
    public long lastEventTime = 0;
    public boolean detectorEnabled = false;
    public GestureDetector gestureDetector;
    public boolean multiTouchEnabled = false;
    public float velocity = 0f;
    public float startX = 0;
    public float startY = 0;
    public float deltaX = 0;
    public float deltaY = 0;

    public GestureState(
            final Context context,
            final GestureCallback callback
    ) {
        this.context = context;
        this.callback = callback;
        // The checks use the app's targetSdkVersion, not the device's OS version. With a target of
        // 18 or lower, gestureDetector stays null and detectorEnabled stays false.
        final int version = context.getApplicationInfo().targetSdkVersion;
        if (version > 18) {
            detectorEnabled = true;
            if (this.gestureDetector == null) {
                final DoubleTapListener gestureListener = new DoubleTapListener(this);
                this.gestureDetector = new GestureDetector(context, gestureListener, null);
            }
        }
        // Multi-touch is on only for a target of 23 or higher.
        if (version > 22) {
            multiTouchEnabled = true;
        }
    }

    /**
     * Any nonzero tapState counts as active; DoubleTapListener sets it to 1.
     */
    public final boolean isActive() {
        return tapState != 0;
    }

    public interface GestureCallback {
        void onGestureReset(final GestureState state);

        boolean onScaleBegin(final GestureState state);

        boolean onScaleEnd(final GestureState state);
    }
}
