package app.domain.photosearch

/**
 * One found photo: its large image and its thumbnail.
 */
data class PhotoSearchItem(val imageUrl: String?, val previewUrl: String?)
