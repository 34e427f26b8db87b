/*
 * Extends Glide's RequestOptions so that each fluent option setter returns ImageOptions instead of
 * the base type. A chain such as new ImageOptions().centerCrop().override(200, 200) therefore
 * stays typed as ImageOptions. Each override only calls the superclass method and casts its
 * result, so all option behaviour lives in Glide. ImageRequestManager.setRequestOptions accepts
 * these directly and wraps any other RequestOptions through applyOptions.
 */
package app.image.request;

import android.graphics.drawable.Drawable;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options to be used with {@link ImageRequestManager}
 */
public final class ImageOptions extends RequestOptions implements Cloneable {

    /**
     * Merges the given options through super.apply and narrows the result, so options of any subtype
     * can be turned into an ImageOptions. ImageRequestManager.setRequestOptions relies on this.
     */
    public ImageOptions applyOptions(BaseRequestOptions<?> options) {
        return (ImageOptions) super.apply(options);
    }

    @Override
    public ImageOptions lock() {
        // Locks through super, which returns this, so the same instance always comes back.
        return (ImageOptions) super.lock();
    }

    /**
     * Every cast below relies on the superclass returning an object whose runtime class is
     * ImageOptions.
     */
    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    /**
     * Requests a target size in pixels; for example, override(200, 200) asks for a 200 by 200
     * load.
     */
    @Override
    public ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public ImageOptions useAnimationPool(boolean enabled) {
        return (ImageOptions) super.useAnimationPool(enabled);
    }

    @Override
    public ImageOptions signature(Key key) {
        return (ImageOptions) super.signature(key);
    }

    @Override
    public ImageOptions placeholder(Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @Override
    public ImageOptions decode(Class<?> cls) {
        return (ImageOptions) super.decode(cls);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
    }

    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @Override
    public ImageOptions skipMemoryCache(boolean enabled) {
        return (ImageOptions) super.skipMemoryCache(enabled);
    }

    @Override
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        // super.transform applies the transformation as required.
        return (ImageOptions) super.transform(transformation);
    }

    /**
     * Does the same merge as applyOptions, and is overridden here so chained calls keep the
     * ImageOptions type.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions<?> options) {
        return (ImageOptions) super.apply(options);
    }

    /**
     * Stores a typed Option value; Y ties the value to the option's declared type, so a mismatched
     * pair does not compile.
     */
    @Override
    public <Y> ImageOptions set(Option<Y> option, Y obj) {
        return (ImageOptions) super.set(option, obj);
    }

    /**
     * Narrows the return type so callers get an ImageOptions from clone without casting.
     */
    @Override
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }
}
