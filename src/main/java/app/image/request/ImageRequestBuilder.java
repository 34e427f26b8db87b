/*
 * Subclasses Glide's RequestBuilder so that model, listener, transition and option calls return
 * ImageRequestBuilder, keeping a load chain on this type from start to end. ImageRequestManager.as
 * creates these builders, so asBitmap, asDrawable and load on that manager hand back this class.
 * Each method delegates to the superclass and casts the result. Request state such as the model,
 * listeners and options lives in RequestBuilder.
 */
package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Image request created by {@link ImageRequestManager}
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * ImageRequestManager.as passes its own glide and context, itself, and the requested resource
     * class, which fixes TranscodeType for this builder.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Null listeners are ignored. The list is created on the first real listener, and a repeated
     * listener is added a second time.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges option settings into this request; the raw cast becomes
        // ImageRequestBuilder<TranscodeType> through an unchecked conversion, so the compiler does
        // not check the type argument here.
        return (ImageRequestBuilder) super.apply(requestOptions);
    }

    /**
     * The three loads all write the same model, so whichever is called last replaces the earlier
     * model.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object obj) {
        return (ImageRequestBuilder<TranscodeType>) super.load(obj);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String str) {
        return (ImageRequestBuilder<TranscodeType>) super.load(str);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transition) {
        // A null transition throws NullPointerException. Setting a transition also ends the
        // default one.
        return (ImageRequestBuilder<TranscodeType>) super.transition(transition);
    }

    /**
     * Narrows the return type so a cloned request can be chained without a cast.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    /**
     * Fixes the requested size in pixels instead of leaving it to the target; for example,
     * override(300, 200) asks for 300 wide by 200 high.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        return (ImageRequestBuilder) super.override(width, height);
    }

    /**
     * Like the other option setters from here down, this cast assumes the superclass returns an
     * object of this builder's runtime class.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean enabled) {
        return (ImageRequestBuilder) super.useAnimationPool(enabled);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(Key key) {
        return (ImageRequestBuilder) super.signature(key);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    /**
     * Sets the resource class to decode, which is separate from TranscodeType.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (ImageRequestBuilder) super.decode(cls);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    /**
     * With enabled true, the request skips the memory cache; disk caching is set separately
     * through diskCacheStrategy.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean enabled) {
        return (ImageRequestBuilder) super.skipMemoryCache(enabled);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // super.transform applies the transformation as required.
        return (ImageRequestBuilder) super.transform(transformation);
    }

    /**
     * Stores an Option value on the request; Y ties the value to the option's declared type, so
     * set(option, value) does not compile when they differ.
     */
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y obj) {
        return (ImageRequestBuilder) super.set(option, obj);
    }
}
