/*
 * Describes one image hit decoded from a JSON search response, mapping its uppercase URL keys.
 */
package com.obnenex.fotobubbler.data.feature.photosearch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to 0 or null.
 */
@Serializable
data class PixabaySearchHit(
    val id: Int = 0,
    @SerialName("previewURL") val previewUrl: String? = null,
    @SerialName("webformatURL") val webformatUrl: String? = null,
    @SerialName("largeImageURL") val largeImageUrl: String? = null
)
