/*
 * Declares a Retrofit suspending GET to relative path api, sending query and safesearch as URL
 * parameters.
 */
package app.photosearch.pixabay

import com.obnenex.fotobubbler.data.feature.photosearch.PixabaySearchResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface PixabayApi {
    @GET("api")
    suspend fun search(
        @Query("q") query: String,
        @Query("safesearch") safeSearch: Boolean
    ): PixabaySearchResponse
}
