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
        // Records where the double tap landed and sets tapState to 1, which makes
        // GestureState.isActive true. Returning true consumes the event.
        gestureState.lastTapX = motionEvent.getX();
        gestureState.lastTapY = motionEvent.getY();
        gestureState.tapState = 1;
        return true;
    }
}
