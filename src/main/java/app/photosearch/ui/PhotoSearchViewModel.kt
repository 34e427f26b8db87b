package app.photosearch.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.domain.photosearch.PhotoSearchItem
import app.domain.photosearch.PhotoSearchRepository
import app.domain.result.ConfigResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.Locale

class PhotoSearchViewModel(private val photoSearchRepo: PhotoSearchRepository) : ViewModel() {

  private val searchResults = MutableLiveData<ConfigResult<List<PhotoSearchItem>>>()

  val results: LiveData<ConfigResult<List<PhotoSearchItem>>>
    get() = searchResults

  var query: String = ""
    private set

  private var searchJob: Job? = null

  /**
   * Blank input returns false and leaves query and results unchanged; any other input returns true
   * as soon as the search is launched. A new search cancels the one before it.
   */
  fun searchPhotos(query: String, isPro: Boolean): Boolean {
    if (query.isBlank()) return false

    // Stored as typed, with case and surrounding spaces kept, because the no-results message shows
    // this value.
    this.query = query
    searchJob?.cancel()
    searchJob = viewModelScope.launch {
      photoSearchRepo
          .searchPhotos(query.lowercase(Locale.getDefault()).trim(), isPro)
          .collect { searchResults.value = it }
    }

    return true
  }

  @Suppress("UNCHECKED_CAST")
  class Factory(private val photoSearchRepo: PhotoSearchRepository) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        PhotoSearchViewModel(photoSearchRepo) as T
  }
}
