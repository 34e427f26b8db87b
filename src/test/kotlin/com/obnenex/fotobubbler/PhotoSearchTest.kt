/*
 * Tests photo search both end to end and piece by piece. The end-to-end path runs
 * PhotoSearchActivity against a server whose address goes in the photosearch.baseUrl system
 * property. The piece-by-piece tests use PhotoSearchViewModel, PixabayPhotoSearchRepository, the
 * OkHttp interceptors, TlsSocketFactory and SearchResultObserver directly. A query travels from
 * the search field's editor action to the view model, whose results LiveData carries ConfigResult
 * states: Loading, then Success or Error. The observer renders these states into the list and its
 * message text. The list holds a provider row at position 0 and then one row per photo; picking a
 * photo finishes the activity with its URL.
 */
package com.obnenex.fotobubbler

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.domain.photosearch.PhotoSearchItem
import app.domain.photosearch.PhotoSearchRepository
import app.domain.result.ConfigResult
import app.photosearch.pixabay.PixabayApi
import app.photosearch.pixabay.PixabayPhotoSearchRepository
import app.photosearch.pixabay.TlsSocketFactory
import app.photosearch.ui.PhotoSearchViewModel
import app.photosearch.ui.SearchResultObserver
import com.google.android.material.textfield.TextInputEditText
import com.obnenex.fotobubbler.data.feature.photosearch.PixabaySearchHit
import com.obnenex.fotobubbler.data.feature.photosearch.PixabaySearchResponse
import com.obnenex.fotobubbler.presentation.feature.photosearch.PhotoSearchActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.RequestInterceptor
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import javax.net.ssl.SSLSocket

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoSearchTest {

    /**
     * The property is set before the activity is built, so its searches go to the given server.
     * clearSetting removes it after each test, so it cannot reach the next one.
     */
    private fun open(baseUrl: String = TestServer.baseUrl): PhotoSearchActivity {
        System.setProperty("photosearch.baseUrl", baseUrl)
        val start = Intent(RuntimeEnvironment.getApplication(), PhotoSearchActivity::class.java)
            .putExtra(PhotoSearchActivity.ARG_IS_PRO, false).putExtra("FROM", "home")
        return Robolectric.buildActivity(PhotoSearchActivity::class.java, start).setup().get()
    }

    @After
    fun clearSetting() {
        System.clearProperty("photosearch.baseUrl")
    }

    /**
     * Sets the text, then fires the search IME action on the field, the same path a keyboard's
     * search key takes.
     */
    private fun PhotoSearchActivity.search(query: String) {
        val input = findViewById<TextInputEditText>(R.id.searchInput)
        input.setText(query)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private val PhotoSearchActivity.list get() = findViewById<RecyclerView>(R.id.resultsList)
    private val PhotoSearchActivity.message get() = findViewById<TextView>(R.id.emptyText)

    @Test
    fun aQueryShowsLoadingThenTheProviderRowAndItsPhotos() {
        val activity = open()
        val states = mutableListOf<ConfigResult<List<PhotoSearchItem>>>()
        // observeForever records every state, including the Loading state that is replaced before
        // the results arrive.
        activity.viewModel.results.observeForever { states += it }
        activity.search("Circle")
        // Three rows: the provider row at position 0 plus the two photos found for this query.
        idleUntil("the results") { activity.list.adapter!!.itemCount == 3 }
        assertTrue(states.first() is ConfigResult.Loading)
        // Once results show, the loading indicator is hidden again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingIndicator).visibility)
        // The thumbnails replace their placeholders.
        idleUntil("the thumbnails") {
            (1..2).all { i -> activity.list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<ImageView>(R.id.photoView)?.drawable.let { it != null && it !is ColorDrawable } }
        }
    }

    @Test
    fun aBlankQueryDoesNothingAndNoHitsNameTheQuery() {
        val activity = open()
        // A whitespace-only query never reaches the view model, so results stays null even after
        // idling.
        activity.search("   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.viewModel.results.value)
        // The trailing space is kept: the no-results message shows the query exactly as typed.
        activity.search("Zebra ")
        idleUntil("the answer") { activity.message.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.search_no_results, "Zebra "), activity.message.text.toString())
        // With no hits the adapter holds no rows at all, not even the provider row.
        assertEquals(0, activity.list.adapter!!.itemCount)
    }

    @Test
    fun aServerThatCantBeReachedShowsTheSearchError() {
        // Binding port 0 picks a free loopback port, and closing the socket at once leaves nothing
        // listening there. The connection is therefore refused and the search fails.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val activity = open("http://127.0.0.1:$closedPort/")
        activity.search("red")
        idleUntil("the error") { activity.message.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.search_error), activity.message.text.toString())
    }

    @Test
    fun theProviderRowOpensTheSiteOrToastsWhereNothingCanOpenIt() {
        val activity = open()
        activity.search("red")
        idleUntil("the results") { activity.list.findViewHolderForAdapterPosition(0) != null }
        // Position 0 is the provider row.
        val provider = activity.list.findViewHolderForAdapterPosition(0)!!.itemView
        provider.performClick()
        // With nothing on the device able to handle the view intent, the click shows a toast
        // instead of starting an activity.
        assertEquals(activity.getString(R.string.msg_feature_not_supported), ShadowToast.getTextOfLatestToast())

        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/"))
        // Registering a handler for the same intent makes it resolvable, so the second click
        // starts an activity with exactly that URI.
        shadowOf(activity.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        provider.performClick()
        assertEquals(view.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun pickingAPhotoReturnsItsLargeImageUrlWithTheStartingExtras() {
        val activity = open()
        activity.search("green")
        idleUntil("the results") { activity.list.findViewHolderForAdapterPosition(1) != null }
        // Row 1 is the first photo; clicking its photo view picks it.
        activity.list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.photoView).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The returned value is the photo's large image URL from the server's answer, with no
        // query string.
        assertEquals(TestServer.baseUrl + "images/green_square.png", result.getStringExtra(PhotoSearchActivity.ARG_IMAGE_URL))
        assertEquals("home", result.getStringExtra("FROM"))
    }

    @Test
    fun aNewSearchReplacesOneStillRunning() {
        val firstAnswers = CompletableDeferred<Unit>()
        // The fake repository suspends the "first" search until firstAnswers completes, so the
        // second search is issued while the first is still running.
        val model = PhotoSearchViewModel(object : PhotoSearchRepository {
            override fun searchPhotos(query: String, safeSearch: Boolean) = flow {
                if (query == "first") firstAnswers.await()
                emit(ConfigResult.Success(listOf(PhotoSearchItem(query, null))))
            }
        })
        model.searchPhotos("first", false)
        model.searchPhotos("second", false)
        // Completing the deferred lets the first flow emit late. The assertion holds only if that
        // late emission does not replace the second search's result.
        firstAnswers.complete(Unit)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PhotoSearchItem("second", null)), model.results.value!!.data)
    }

    /**
     * Wraps a lambda as the PixabayApi, so each test decides what the API returns or throws.
     */
    private fun repositoryAnswering(answer: suspend () -> PixabaySearchResponse) = PixabayPhotoSearchRepository(object : PixabayApi {
        override suspend fun search(query: String, safeSearch: Boolean) = answer()
    })

    @Test
    fun theRepositoryEmitsLoadingThenSuccessOrError() = runBlocking {
        val hits = repositoryAnswering {
            PixabaySearchResponse(total = 9, totalHits = 9, hits = listOf(PixabaySearchHit(1, "p", "w", "l")))
        }.searchPhotos("q", false).toList()
        assertTrue(hits[0] is ConfigResult.Loading)
        // The first state is Loading. The hit becomes one PhotoSearchItem built from its fourth
        // and second arguments, in that order.
        assertEquals(listOf(PhotoSearchItem("l", "p")), (hits[1] as ConfigResult.Success).value)
        val none = repositoryAnswering { PixabaySearchResponse(totalHits = 5, hits = null) }.searchPhotos("q", false).toList()
        // A null hits list yields Success with an empty list, not an error.
        assertEquals(emptyList<PhotoSearchItem>(), (none[1] as ConfigResult.Success).value)
        val failed = repositoryAnswering { throw java.io.IOException("down") }.searchPhotos("q", false).toList()
        // A thrown IOException ends the flow with two states, Loading then Error, and the error
        // carries the exception's message.
        assertEquals(2, failed.size)
        assertTrue((failed[1] as ConfigResult.Error).message!!.contains("down"))
    }

    @Test
    fun theInterceptorsAddTheQueryAndRewriteTheCacheHeaders() {
        // apiKeyInterceptor runs as an application interceptor. offlineCacheInterceptor runs as a
        // network interceptor, so it sees the server's raw response headers and can rewrite them.
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor.apiKeyInterceptor)
            .addNetworkInterceptor(RequestInterceptor.offlineCacheInterceptor)
            .build()
        client.newCall(Request.Builder().url(TestServer.baseUrl + "api?q=red&pretty=true").build()).execute().use { response ->
            val url = response.request.url
            // response.request is the request as sent after the interceptors ran, so its URL shows
            // the parameters they added.
            assertEquals("YOUR_API_KEY", url.queryParameter("key"))
            // The existing pretty=true is replaced, leaving a single false value rather than two
            // values.
            assertEquals(listOf("false"), url.queryParameterValues("pretty"))
            assertEquals("1", url.queryParameter("page"))
            assertEquals("200", url.queryParameter("per_page"))
            assertEquals("photo", url.queryParameter("image_type"))
            assertEquals("max-age=86400", response.header("Cache-Control"))
            assertNull(response.header("Pragma"))
            // The body is still the server's search answer for the red query.
            assertTrue(response.body!!.string().contains("red_circle.png"))
        }
    }

    @Test
    fun theTlsFactoryEnablesOnlyTls13And12() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val plain = Socket(server.inetAddress, server.localPort)
            // The connected plain socket is wrapped without any handshake, and only the protocols
            // enabled on the layered socket are checked. With autoClose set to true, closing the
            // layered socket closes the plain one too.
            val socket = TlsSocketFactory().createSocket(plain, "localhost", server.localPort, true) as SSLSocket
            socket.use {
                assertTrue(it.enabledProtocols.isNotEmpty())
                // Nothing older than TLS 1.2 may be enabled. TLS 1.3 depends on the runtime, so
                // only 1.2 is required.
                assertTrue(it.enabledProtocols.all { p -> p == "TLSv1.3" || p == "TLSv1.2" })
                assertTrue("TLSv1.2" in it.enabledProtocols)
            }
        }
    }

    @Test
    fun theObserverRendersEachResult() {
        val activity = open()
        // The observer is driven directly with hand-made states, bypassing the view model and the
        // network.
        val observer = SearchResultObserver<ConfigResult<List<PhotoSearchItem>>>(activity)
        observer.onChanged(ConfigResult.Loading())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingIndicator).visibility)
        observer.onChanged(ConfigResult.Error("boom"))
        assertEquals(activity.getString(R.string.search_error), activity.message.text.toString())
        observer.onChanged(ConfigResult.Success(emptyList()))
        // An empty Success shows the no-results message formatted with an empty query.
        assertEquals(activity.getString(R.string.search_no_results, ""), activity.message.text.toString())
        observer.onChanged(ConfigResult.Success(listOf(PhotoSearchItem("a", null), PhotoSearchItem("b", "c"))))
        // Two items give three rows, the provider row included, and the message is hidden.
        idleUntil("the rows") { activity.list.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, activity.message.visibility)
        // Rendering results does not finish the activity; only picking a photo does.
        assertFalse(activity.isFinishing)
    }
}
