package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import e.c.a.f;
import e.c.a.g;
import e.c.a.h_2;
import e.c.a.i_2;
import e.c.a.l.l_2;
import e.c.a.l.m_2;
import e.c.a.l.r;
import e.c.a.l.t.k_2;
import e.c.a.p.a;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Image request created by {@link ImageRequestManager}
 */
public class ImageRequestBuilder<TranscodeType> extends g<TranscodeType> implements Cloneable {

    public ImageRequestBuilder(e.c.a.c glide, h_2 requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Null listeners are ignored. L is created on the first real listener, and a repeated listener
     * is added a second time.
     */
    @Override
    public g E(e.c.a.p.d requestListener) {
        if (requestListener != null) {
            if (this.L == null) {
                this.L = new ArrayList<>();
            }
            this.L.add(requestListener);
        }
        return this;
    }

    @Override
    public g F_2(a requestOptions) {
        return (ImageRequestBuilder) super.F_2(requestOptions);
    }

    /**
     * J, K and L all write the same model field K and set N, so whichever is called last replaces
     * the earlier model.
     */
    @Override
    public g J(Uri uri) {
        this.K = uri;
        this.N = true;
        return this;
    }

    @Override
    public g K(Object obj) {
        this.K = obj;
        this.N = true;
        return this;
    }

    @Override
    public g L(String str) {
        this.K = str;
        this.N = true;
        return this;
    }

    @Override
    public g N(i_2 transition) {
        // A null transition throws NullPointerException with this message. Setting a transition
        // also clears M.
        this.J = (i_2) Objects.requireNonNull(transition, "Argument must not be null");
        this.M = false;
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public a f_4() {
        // The options-side copy method goes through clone, so it returns a builder and not plain
        // options.
        return clone();
    }

    @Override
    public a p() {
        return (ImageRequestBuilder) super.p();
    }

    @Override
    public a n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public a r(int width, int height) {
        return (ImageRequestBuilder) super.r(width, height);
    }

    @Override
    public a t(f priority) {
        return (ImageRequestBuilder) super.t(priority);
    }

    @Override
    public a D(boolean enabled) {
        return (ImageRequestBuilder) super.D(enabled);
    }

    @Override
    public a x(l_2 key) {
        return (ImageRequestBuilder) super.x(key);
    }

    @Override
    public a s(Drawable drawable) {
        return (ImageRequestBuilder) super.s(drawable);
    }

    @Override
    public a g(Class cls) {
        return (ImageRequestBuilder) super.g(cls);
    }

    @Override
    public a h(k_2 strategy) {
        return (ImageRequestBuilder) super.h(strategy);
    }

    @Override
    public a i(e.c.a.l.v.c.k_2 strategy) {
        return (ImageRequestBuilder) super.i(strategy);
    }

    @Override
    public a m() {
        return (ImageRequestBuilder) super.m();
    }

    @Override
    public a y(boolean enabled) {
        return (ImageRequestBuilder) super.y(enabled);
    }

    @Override
    public a z(r transformation) {
        // Goes through A with true instead of calling super.z.
        return (ImageRequestBuilder) A(transformation, true);
    }

    @Override
    public a b(a options) {
        // Sends options through super.F_2, not super.b, so b and F_2 follow the same path.
        return (ImageRequestBuilder) super.F_2(options);
    }

    @Override
    public a w(m_2 option, Object obj) {
        return (ImageRequestBuilder) super.w(option, obj);
    }
}
