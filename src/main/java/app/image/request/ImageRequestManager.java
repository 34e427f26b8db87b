package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;

import e.c.a.g;
import e.c.a.h_2;
import e.c.a.m.m_2;
import e.c.a.p.e_2;

public class ImageRequestManager extends h_2 {

    public ImageRequestManager(
            e.c.a.c glide, e.c.a.m.h_2 lifecycle,
            m_2 treeNode,
            Context context
    ) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> g<ResourceType> l(Class<ResourceType> resourceType) {
        // Every request made here is an ImageRequestBuilder; the casts in m, n and p depend on
        // this.
        return new ImageRequestBuilder<>(this.f_3, this, resourceType, this.g);
    }

    @Override
    public g m() {
        return (ImageRequestBuilder) super.m();
    }

    @Override
    public g n() {
        return (ImageRequestBuilder<Drawable>) l(Drawable.class);
    }

    @Override
    public g p(String str) {
        // Starts from the Drawable request given by n(), then sets the string as its model.
        return (ImageRequestBuilder) n().L(str);
    }

    @Override
    public void s(e_2 requestOptions) {
        // Options that are not ImageOptions are merged into a new ImageOptions first, so super.s
        // only ever gets an ImageOptions.
        if (requestOptions instanceof ImageOptions) {
            super.s(requestOptions);
        } else {
            super.s(new ImageOptions().applyOptions(requestOptions));
        }
    }
}
