package app.bubble;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final GestureState gestureState;

    public DoubleTapListener(final GestureState gestureState) {
        this.gestureState = gestureState;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // Records where the double tap landed and sets anchoredScaleMode to 1, which makes
        // GestureState.inAnchoredScaleMode() true. Returning true consumes the event.
        gestureState.anchorX = motionEvent.getX();
        gestureState.anchorY = motionEvent.getY();
        gestureState.anchoredScaleMode = 1;
        return true;
    }
}
