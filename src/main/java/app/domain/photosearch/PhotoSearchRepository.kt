/*
 * Searches photos for a query, with safe search on or off, and returns the results as a flow.
 */
package app.domain.photosearch

import app.domain.result.ConfigResult
import kotlinx.coroutines.flow.Flow

interface PhotoSearchRepository {
    fun searchPhotos(query: String, safeSearch: Boolean): Flow<ConfigResult<List<PhotoSearchItem>>>
}
