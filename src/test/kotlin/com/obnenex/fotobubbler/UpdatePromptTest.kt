/*
 * Tests the update prompt from end to end. Each case writes a properties file that the remote
 * config reads on its next fetch, starts HomeActivity, and checks whether a dialog tagged
 * FRAG_TAG_UPDATE appears. Other cases drive FirebaseRemoteConfigRepository's flow directly, and
 * drive HomeViewModel through a ConfigRepository built in the test and fed from a
 * MutableStateFlow. The source is a JVM-wide system property, so clearSetting runs after each test
 * to keep one test's file from reaching the next.
 */
package com.obnenex.fotobubbler

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import app.data.repository.ConfigRepository
import app.domain.result.ConfigResult
import app.export.HomeEvent
import app.export.HomeViewModel
import app.ui.ConfirmDialogFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import data.feature.config.FirebaseRemoteConfigRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {

    @After
    fun clearSetting() {
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
    }

    /** Points the remote config stand-in at a file with these lines; null points it at nothing readable. */
    private fun remoteConfig(vararg lines: String?) {
        val file = File.createTempFile("remote", ".properties").apply { deleteOnExit() }
        // A null among the lines deletes the file, so the fetch has nothing to read and fails.
        // remoteConfig("") instead writes an empty file, which loads but holds no keys.
        if (lines.any { it == null }) file.delete() else file.writeText(lines.joinToString("\n"))
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, file.path)
    }

    private fun start(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * The cast gives null while no fragment with that tag is added; the polling loops wait on
     * that, and assertNoDialog asserts it.
     */
    private fun HomeActivity.updateDialog() = supportFragmentManager.findFragmentByTag("FRAG_TAG_UPDATE") as ConfirmDialogFragment?

    @Test
    fun aNewerVersionShowsTheUpdateDialogWhoseButtonOpensTheDownloadLink() {
        // version_code 30 is above 27, so a prompt is expected once the fetched value reaches the
        // activity, and idleUntil keeps the main looper running until then.
        remoteConfig("version_code=30", "download_url=https://example.org/app")
        val activity = start()
        idleUntil("the update dialog") { activity.updateDialog() != null }
        val fragment = activity.updateDialog()!!
        assertFalse(fragment.isCancelable)
        val dialog = fragment.dialog as AlertDialog
        assertTrue(shadowOf(dialog).title.contains(activity.getString(R.string.app_name)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the click's posted work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/app", opened.dataString)
    }

    private fun assertNoDialog(vararg lines: String?) {
        remoteConfig(*lines)
        val activity = start()
        // This is a fixed wait rather than a condition, since in these cases nothing is meant to
        // appear. Ten rounds advance the looper clock by 500 ms in all and give background work
        // 200 ms of real time.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        assertNull(activity.updateDialog())
    }

    @Test
    fun theCurrentVersionShowsNoDialog() = assertNoDialog("version_code=27")

    @Test
    fun noFetchedValueShowsNoDialog() = assertNoDialog("download_url=https://example.org/app")

    @Test
    fun aFailedFetchShowsNoDialog() = assertNoDialog(null)

    @Test
    fun theRepositoryFlowLoadsThenSucceedsOrFails() {
        val repository = FirebaseRemoteConfigRepository.getInstance(FirebaseRemoteConfig.getInstance())
        // The fetch completes on the main thread: collect beside it.
        fun fetch(): List<ConfigResult<Long>> {
            val results = mutableListOf<ConfigResult<Long>>()
            // Dispatchers.Unconfined starts collecting at once on this thread. toList returns only
            // when the flow completes, and that completion ends the job idleUntil waits on.
            val job = CoroutineScope(Dispatchers.Unconfined).launch { repository.getLongAsFlow("version_code").toList(results) }
            idleUntil("the fetch") { job.isCompleted }
            return results
        }
        remoteConfig("version_code=31")
        val fetched = fetch()
        // The flow first emits Loading and then the fetched value; getLong afterwards reads the
        // same active value.
        assertTrue(fetched[0] is ConfigResult.Loading)
        assertEquals(ConfigResult.Success(31L), fetched[1])
        assertEquals(31L, repository.getLong("version_code"))
        remoteConfig(null)
        val failed = fetch()
        // A failed fetch emits an Error with a null payload after Loading; drop(1) skips the
        // Loading.
        assertEquals(listOf(ConfigResult.Error<Long>(null)), failed.drop(1))
        // An empty fetch activates nothing, so the default shows through.
        remoteConfig("")
        // Nothing was fetched, so both the version and the download link come back as the app's
        // defaults.
        assertEquals(ConfigResult.Success(27L), fetch()[1])
        assertEquals("market://details?id=com.obnenex.fotobubbler", repository.getString("download_url"))
    }

    @Test
    fun onlyASuccessAbove27PromptsAndPremiumChangesAreAnnounced() {
        // The flow starts at null and filterNotNull hides that, so the model sees only the values
        // set in the loop.
        val result = MutableStateFlow<ConfigResult<Long>?>(null)
        val model = HomeViewModel(object : ConfigRepository {
            override fun getLongAsFlow(key: String) = result.filterNotNull()
            override fun getLong(key: String) = 0L
            override fun getString(key: String) = ""
        })
        val events = Collections.synchronizedList(mutableListOf<HomeEvent>())
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { model.events.collect { events += it } }
        // Of these values, only Success(28) is above 27. Success(27), Error and Loading must pass
        // silently, leaving exactly one UpdateAvailable.
        for (value in listOf(ConfigResult.Success(27L), ConfigResult.Error(null), ConfigResult.Loading(), ConfigResult.Success(28L))) {
            result.value = value
            // A StateFlow keeps only its latest value, so the looper runs after each assignment to
            // let the model see every value and not just the last.
            shadowOf(Looper.getMainLooper()).idle()
        }
        idleUntil("the prompt") { events.isNotEmpty() }
        model.setPremiumMode(true)
        // The premium toggle must add a second event after the prompt.
        idleUntil("the premium change") { events.size == 2 }
        assertEquals(listOf(HomeEvent.UpdateAvailable, HomeEvent.PremiumModeToggled(true)), events.toList())
        assertTrue(model.premiumEnabled)
        // Cancelling stops the event collector launched above.
        scope.cancel()
    }
}
