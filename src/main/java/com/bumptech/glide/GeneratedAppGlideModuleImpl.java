package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.obnenex.fotobubbler.presentation.FotoBubblerGlideModule;

import java.util.Collections;
import java.util.Set;

import app.image.request.ImageRequestManager;

/**
 * Written by hand in place of the class Glide's annotation processor makes: Glide looks it up by
 * this name, applies the app's module through it and builds every request manager as an
 * ImageRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final FotoBubblerGlideModule appGlideModule = new FotoBubblerGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return ImageRequestManager::new;
    }
}
