/*
 * Turns each Pixabay search into a cold flow that emits Loading, then Success with mapped photo
 * items or Error, running upstream work on the IO dispatcher.
 */
package app.photosearch.pixabay

import app.domain.result.ConfigResult
import app.domain.photosearch.PhotoSearchItem
import app.domain.photosearch.PhotoSearchRepository
import app.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class PixabayPhotoSearchRepository(
    private val apiService: PixabayApi
) : PhotoSearchRepository {

    override fun searchPhotos(query: String, safeSearch: Boolean): Flow<ConfigResult<List<PhotoSearchItem>>> = flow {
        // Emitted before the network call so collectors can show progress.
        emit(ConfigResult.Loading())
        val response = apiService.search(query, safeSearch)
        // A null response or null hits gives an empty list, not an error.
        val photos = response?.hits?.map {
            PhotoSearchItem(it.largeImageUrl, it.previewUrl)
        } ?: emptyList()

        emit(ConfigResult.Success(photos))
    }.catch { error ->
        emit(ConfigResult.Error(error.toString()))
        Logger.warn("Error: $error")
    }.flowOn(Dispatchers.IO)
}
