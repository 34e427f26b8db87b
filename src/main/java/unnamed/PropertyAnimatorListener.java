/*
 * Copies a ValueAnimator's current float value onto one View property on each animation frame,
 * with kind choosing the property: 0 is x, 1 is y, 2 is scaleX, 3 is scaleY and 4 is alpha. The
 * view and animator are kept as Object and cast on every update, so they must really be a View and
 * a ValueAnimator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class PropertyAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
public final int kind;
public final Object view;
public final Object animator;

public PropertyAnimatorListener(int kind, Object view, Object animator) {
this.kind = kind;
this.view = view;
this.animator = animator;
}

@Override
public final void onAnimationUpdate(ValueAnimator valueAnimator) {
// obj stays null; assigning it over a non-Float animated value is what sends each case to its
// fallback branch.
Object obj = null;
switch (kind) {
case 0:
{
View view = (View) this.view;
// The value comes from the animator stored at construction, not from the valueAnimator argument.
ValueAnimator anim = (ValueAnimator) animator;
Object animatedValue = anim.getAnimatedValue();
Float f = null;
if (!(animatedValue instanceof Float)) {
animatedValue = obj;
}
if (animatedValue != null) {
f = (Float) animatedValue;
} else {
// If the animated value is not a Float, such as an Integer from an int animator, the view's
// current x is written back, so the view stays where it is.
f = Float.valueOf(((View) this.view).getX());
}
view.setX(f.floatValue());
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
f = Float.valueOf(((View) this.view).getY());
}
view.setY(f.floatValue());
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
// With a Float of 0.5f the view is drawn at half width; a non-Float value reapplies the current
// scaleX unchanged.
f = Float.valueOf(((View) this.view).getScaleX());
}
view.setScaleX(f.floatValue());
break;
}
case 3:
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
case 4:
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
f = Float.valueOf(((View) this.view).getAlpha());
}
view.setAlpha(f.floatValue());
break;
}
default:
// Any kind other than 0 to 4 throws NullPointerException on the first frame.
throw null;
}
}
}
