package app.image.request;

import android.graphics.drawable.Drawable;

import e.c.a.f;
import e.c.a.l.l_2;
import e.c.a.l.m_2;
import e.c.a.l.r;
import e.c.a.l.t.k_2;
import e.c.a.p.a;
import e.c.a.p.e_2;

/**
 * Request options to be used with {@link ImageRequestManager}
 */
public final class ImageOptions extends e_2 implements Cloneable {

    /**
     * Merges the given options through super.b and narrows the result, so options of any subtype
     * can be turned into an ImageOptions. ImageRequestManager.s relies on this.
     */
    public ImageOptions applyOptions(a<?> options) {
        return (ImageOptions) super.b(options);
    }

    @Override
    public a k() {
        // Sets y directly and returns this without calling super, so the same instance always
        // comes back.
        y = true;
        return this;
    }

    @Override
    public a p() {
        // Each override below calls super and casts the result; the cast throws ClassCastException
        // if super returns something other than an ImageOptions.
        return (ImageOptions) super.p();
    }

    @Override
    public a n() {
        return (ImageOptions) super.n();
    }

    @Override
    public a r(int width, int height) {
        return (ImageOptions) super.r(width, height);
    }

    @Override
    public a t(f priority) {
        return (ImageOptions) super.t(priority);
    }

    @Override
    public a D(boolean enabled) {
        return (ImageOptions) super.D(enabled);
    }

    @Override
    public a x(l_2 key) {
        return (ImageOptions) super.x(key);
    }

    @Override
    public a s(Drawable drawable) {
        return (ImageOptions) super.s(drawable);
    }

    @Override
    public a g(Class cls) {
        return (ImageOptions) super.g(cls);
    }

    @Override
    public a h(k_2 strategy) {
        return (ImageOptions) super.h(strategy);
    }

    @Override
    public a i(e.c.a.l.v.c.k_2 strategy) {
        return (ImageOptions) super.i(strategy);
    }

    @Override
    public a m() {
        return (ImageOptions) super.m();
    }

    @Override
    public a d() {
        return (ImageOptions) super.d();
    }

    @Override
    public a f_4() {
        return (ImageOptions) super.f_4();
    }

    @Override
    public a c() {
        return (ImageOptions) super.c();
    }

    @Override
    public a y(boolean enabled) {
        return (ImageOptions) super.y(enabled);
    }

    @Override
    public a z(r transformation) {
        // Goes through A with true instead of calling super.z.
        return (ImageOptions) A(transformation, true);
    }

    @Override
    public a b(a options) {
        return (ImageOptions) super.b(options);
    }

    @Override
    public a w(m_2 option, Object obj) {
        return (ImageOptions) super.w(option, obj);
    }

    @Override
    public Object clone() {
        // Copies through super.f_4, not super.clone, so both copy paths give the same result.
        return (ImageOptions) super.f_4();
    }
}
