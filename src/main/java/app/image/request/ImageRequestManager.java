package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(
            Glide glide, Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            Context context
    ) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // Every request made here is an ImageRequestBuilder; the casts in asBitmap, asDrawable and load depend on
        // this.
        return new ImageRequestBuilder<>(this.glide, this, resourceType, this.context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String str) {
        // Starts from the Drawable request given by asDrawable(), then sets the string as its model.
        return asDrawable().load(str);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that are not ImageOptions are merged into a new ImageOptions first, so super.setRequestOptions
        // only ever gets an ImageOptions.
        if (requestOptions instanceof ImageOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ImageOptions().applyOptions(requestOptions));
        }
    }
}
