package app.photosearch.pixabay

import app.photo.core.domain.common.ConfigResult
import app.photo.core.domain.feature.photosearch.PhotoSearchItem
import app.photo.core.domain.feature.photosearch.PhotoSearchRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class PixabayPhotoSearchRepository(
    private val apiService: PixabayApi
) : PhotoSearchRepository {

    /**
     * The request and mapping run on the IO dispatcher, whatever context collects the flow.
     */
    override fun searchPhotos(query: String, safeSearch: Boolean): Flow<ConfigResult<List<PhotoSearchItem>>> = flow {
        // Loading is emitted before the request, so collectors see it even when the call fails.
        emit(ConfigResult.Loading())
        val response = apiService.search(query, safeSearch)
        // A null response or list gives an empty Success, not an Error.
        val photos = response?.totalHits?.map {
            PhotoSearchItem(it.largeImageUrl, it.previewUrl)
        } ?: emptyList()

        emit(ConfigResult.Success(photos))
    }.catch { error ->
        emit(ConfigResult.Error(error.toString()))
        o.a.a.b("Error: $error")
    }.flowOn(Dispatchers.IO)
}
