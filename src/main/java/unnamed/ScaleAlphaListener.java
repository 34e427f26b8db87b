/*
 * Applies a ValueAnimator's current float to a View's scaleX (kind 0), scaleY (kind 1) or alpha
 * (kind 2) on every frame, the same way as the matching kinds of PropertyAnimatorListener. The
 * value is read from the animator stored at construction, not from the callback argument.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class ScaleAlphaListener implements ValueAnimator.AnimatorUpdateListener {
public final int kind;
public final Object view;
public final Object animator;

public ScaleAlphaListener(int kind, Object view, Object animator) {
this.kind = kind;
this.view = view;
this.animator = animator;
}

@Override
public final void onAnimationUpdate(ValueAnimator valueAnimator) {
Object obj = null;
switch (kind) {
case 0:
{
View view = (View) this.view;
ValueAnimator anim = (ValueAnimator) animator;
Object animatedValue = anim.getAnimatedValue();
Float f = null;
// A non-Float value is discarded so the branch below reapplies the current scaleX; an int animator
// therefore leaves the view unchanged.
if (!(animatedValue instanceof Float)) {
animatedValue = obj;
}
if (animatedValue != null) {
f = (Float) animatedValue;
} else {
f = Float.valueOf(((View) this.view).getScaleX());
}
view.setScaleX(f.floatValue());
break;
}
case 1:
{
View view = (View) this.view;
ValueAnimator anim = (ValueAnimator) animator;
Object animatedValue = anim.getAnimatedValue();
Float f = null;
if (!(animatedValue instanceof Float)) {
animatedValue = obj;
}
if (animatedValue != null) {
f = (Float) animatedValue;
} else {
f = Float.valueOf(((View) this.view).getScaleY());
}
view.setScaleY(f.floatValue());
break;
}
case 2:
{
View view = (View) this.view;
ValueAnimator anim = (ValueAnimator) animator;
Object animatedValue = anim.getAnimatedValue();
Float f = null;
if (!(animatedValue instanceof Float)) {
animatedValue = obj;
}
if (animatedValue != null) {
f = (Float) animatedValue;
} else {
// Alpha falls back the same way, so a non-Float value keeps the view's current opacity.
f = Float.valueOf(((View) this.view).getAlpha());
}
view.setAlpha(f.floatValue());
break;
}
default:
// Any kind other than 0, 1 or 2 throws NullPointerException on the first frame.
throw null;
}
}
}
