/*
 * Decodes a search response; a missing hits key yields null, not an empty list.
 */
package com.obnenex.fotobubbler.data.feature.photosearch

import kotlinx.serialization.Serializable

@Serializable
data class PixabaySearchResponse(
    val total: Int = 0,
    val totalHits: Int = 0,
    val hits: List<PixabaySearchHit>? = null
)
