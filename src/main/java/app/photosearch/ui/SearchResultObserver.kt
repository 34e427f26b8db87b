/*
 * Turns each search result it observes into a view state on the photo search screen: loading, an
 * error, an error naming the current query when nothing was found, or a list of rows. On success
 * the list starts with a provider logo row that opens a web page, followed by one row per photo.
 * Tapping a photo sets its image URL as the activity's OK result and finishes the activity. The
 * query shown in the no-results message is read from the activity's view model when the result
 * arrives, not when the search started.
 */
package app.photosearch.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import app.domain.photosearch.PhotoSearchItem
import app.domain.result.ConfigResult
import app.photosearch.ui.item.PhotoItem
import app.photosearch.ui.item.SearchProviderItem
import app.util.isResolvable
import app.util.showToast
import com.obnenex.fotobubbler.R
import com.obnenex.fotobubbler.presentation.feature.photosearch.PhotoSearchActivity
import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder

class SearchResultObserver<T>(private val activity: PhotoSearchActivity) : Observer<T> {

  override fun onChanged(t: T) {
    // The observed value must be a ConfigResult, or the cast fails at runtime; the element type of
    // its list is not checked here.
    @Suppress("UNCHECKED_CAST")
    val result = t as ConfigResult<List<PhotoSearchItem>>

    when (result) {
      is ConfigResult.Loading ->
          activity.render(PhotoSearchActivity.ViewState.Loading)
      is ConfigResult.Error ->
          activity.render(PhotoSearchActivity.ViewState.Error(activity.getString(R.string.search_error)))
      else -> {// Success
        val photos = result.data
        // A null list is handled like an empty one: both show an error with the query text rather
        // than an empty results list.
        if (photos.isNullOrEmpty()) {
          activity.render(
            PhotoSearchActivity
              .ViewState
              .Error(activity.getString(R.string.search_no_results, activity.viewModel.query))
          )
        } else {
          val rows: MutableList<Item<ItemViewHolder>> = mutableListOf()
          // first row: search provider logo that opens the provider's site
          rows.add(
            SearchProviderItem("https://pixabay.com/") { url ->
              val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
              // When isResolvable returns false, a toast replaces the activity start.
              if (intent.isResolvable(activity)) {
                activity.startActivity(intent)
              } else {
                activity.showToast(R.string.msg_feature_not_supported)
              }
            }
          )
          rows.addAll(photos.map { photo ->
            PhotoItem(photo) {
              val intent = Intent().putExtra(
                PhotoSearchActivity.ARG_IMAGE_URL,
                photo.imageUrl
              )
              // Copies the starting intent's extras onto the result after the URL is set, so an
              // extra there under the same key would replace the photo's URL.
              activity.intent?.run { intent.putExtras(this) }

              // The result has to be set before finish so the caller receives it.
              activity.setResult(Activity.RESULT_OK, intent)
              activity.finish()
            }
          })

          activity.render(PhotoSearchActivity.ViewState.Results(rows))
        }
      }
    }
  }
}
