/*
 * Supplies the app-wide Glide module configuration.
 */
package com.obnenex.fotobubbler.presentation

import com.bumptech.glide.module.AppGlideModule

/**
 * Custom AppGlideModule for FotoBubbler
 *
 */
class FotoBubblerGlideModule : AppGlideModule() {

    /**
     * False stops Glide from scanning the manifest for older-style modules.
     */
    override fun isManifestParsingEnabled(): Boolean = false
}
