/*
 * Runs the photo search screen: the user types or pastes a query, and the screen searches through
 * a network client it builds itself. The view model's results are observed with
 * SearchResultObserver, which is given this activity. render draws one ViewState. A search starts
 * only from the keyboard's search action, with the caller's ARG_IS_PRO flag passed as safe search.
 * Each render sets the spinner, error text and list from the state alone, so no trace of the
 * previous state survives.
 */
package com.obnenex.fotobubbler.presentation.feature.photosearch

import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.photosearch.pixabay.PixabayApi
import app.photosearch.pixabay.PixabayPhotoSearchRepository
import app.photosearch.pixabay.TlsSocketFactory
import app.photosearch.ui.PhotoSearchViewModel
import app.photosearch.ui.SearchResultObserver
import app.ui.binding.SearchBarBinding
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.obnenex.fotobubbler.R
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import presentation.core.widget.flexadapter.FlexAdapter
import presentation.core.widget.flexadapter.Item
import presentation.core.widget.flexadapter.ItemViewHolder
import retrofit2.Retrofit
import unnamed.RequestInterceptor
import java.io.File
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The search screen: a query, then the provider row and the found photos. Picking one returns its
 * large image URL under ARG_IMAGE_URL.
 */
class PhotoSearchActivity : AppCompatActivity() {

    /**
     * The three states exclude each other, and render shows exactly one of them.
     */
    sealed class ViewState {
        object Loading : ViewState()
        data class Error(val text: String) : ViewState()
        data class Results(val rows: List<Item<ItemViewHolder>>) : ViewState()
    }

    lateinit var viewModel: PhotoSearchViewModel
    private lateinit var binding: SearchBarBinding
    private val results = FlexAdapter<ItemViewHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_layout)
        binding = SearchBarBinding(
            findViewById(R.id.rootView), findViewById(R.id.cancelButton), findViewById(R.id.clearButton),
            findViewById(R.id.pasteButton), findViewById(R.id.searchInput), findViewById(R.id.imageView),
            findViewById(R.id.loadingIndicator), findViewById(R.id.resultsList), findViewById(R.id.searchCard),
            findViewById(R.id.constraintLayout), findViewById(R.id.emptyText)
        )
        // HTTP responses are cached under cacheDir/http.
        val repository = PixabayPhotoSearchRepository(createApi(File(cacheDir, "http")))
        viewModel = ViewModelProvider(this, PhotoSearchViewModel.Factory(repository)).get(PhotoSearchViewModel::class.java)
        viewModel.results.observe(this, SearchResultObserver(this))

        with(binding) {
            resultsList.layoutManager = LinearLayoutManager(this@PhotoSearchActivity)
            resultsList.adapter = results
            // The action is consumed only when it is the search action and searchPhotos returns
            // true. For any other action, searchPhotos is not called. ARG_IS_PRO defaults to false
            // when it is absent.
            searchInput.setOnEditorActionListener { view, actionId, _ ->
                actionId == EditorInfo.IME_ACTION_SEARCH &&
                    viewModel.searchPhotos(view.text.toString(), intent.getBooleanExtra(ARG_IS_PRO, false))
            }
            cancelButton.setOnClickListener { finish() }
            clearButton.setOnClickListener { searchInput.text?.clear() }
            pasteButton.setOnClickListener {
                // With no clip, or a clip with no items, the field stays as it is. coerceToText
                // also turns URI and intent items into text.
                val clip = getSystemService(ClipboardManager::class.java).primaryClip
                if (clip != null && clip.itemCount > 0) searchInput.setText(clip.getItemAt(0).coerceToText(this@PhotoSearchActivity))
            }
        }
    }

    fun render(state: ViewState) {
        // Loading and Error both empty the list, so old results never show beside a spinner or an
        // error message.
        binding.loadingIndicator.visibility = if (state is ViewState.Loading) View.VISIBLE else View.GONE
        binding.emptyText.visibility = if (state is ViewState.Error) View.VISIBLE else View.GONE
        binding.emptyText.text = (state as? ViewState.Error)?.text
        results.submitList((state as? ViewState.Results)?.rows ?: emptyList())
    }

    companion object {
        /**
         * HomeActivity reads the chosen URL back under this key.
         */
        const val ARG_IMAGE_URL = "ARG_IMAGE_URL"
        const val ARG_IS_PRO = "ARG_IS_PRO"

        /** The search server; the system property points the app at another one, such as a local stand-in. */
        val baseUrl: String get() = System.getProperty("photosearch.baseUrl") ?: "https://pixabay.com/"

        private fun createApi(cacheFolder: File): PixabayApi {
            // init with a null KeyStore loads the platform's default trusted certificates. The
            // first trust manager is the one handed to OkHttp.
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }.trustManagers
            // 10L * 1024 * 1024 bytes is a 10 MiB disk cache. The application interceptor runs
            // once per call, cache hits included. The network interceptor runs only for requests
            // that actually reach the network.
            val client = OkHttpClient.Builder()
                .cache(Cache(cacheFolder, 10L * 1024 * 1024))
                .addInterceptor(RequestInterceptor.apiKeyInterceptor)
                .addNetworkInterceptor(RequestInterceptor.offlineCacheInterceptor)
                .sslSocketFactory(TlsSocketFactory(), trustManagers[0] as X509TrustManager)
                .build()
            // ignoreUnknownKeys lets responses carry fields that the API model lacks without
            // failing the parse.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(PixabayApi::class.java)
        }
    }
}
