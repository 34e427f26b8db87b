/*
 * Boots the app under Robolectric with native graphics and checks that the launcher HomeActivity
 * opens in its empty state with the upgrade menu item visible. It then renders the window into a
 * PNG file.
 */
package com.obnenex.fotobubbler

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.ui.MaterialColor
import com.obnenex.fotobubbler.presentation.FotoBubblerApp
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app's Application and launcher activity, created and resumed by the host as
 * Android does; what the screen shows goes to the PNG named by -Dstart.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun startsOnTheHomeScreenInItsEmptyState() {
        assertTrue(RuntimeEnvironment.getApplication() is FotoBubblerApp)
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and laid out with a real size before they are drawn below.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        with(activity.binding) {
            assertEquals(View.VISIBLE, emptyStateLayout.visibility)
            assertEquals(View.GONE, cardView.visibility)
            assertFalse(backButton.isEnabled)
            // One list item is expected for each MaterialColor value.
            assertEquals(MaterialColor.values().size, recyclerView.adapter!!.itemCount)
            assertTrue(navigationView.menu.findItem(R.id.actionUpgrade).isVisible)
        }
        val screen = activity.window.decorView
        // The bitmap takes the laid-out decor view's size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.png", "target/home.png"))
        // absoluteFile is used so that a bare file name still has a parent folder to create.
        file.absoluteFile.parentFile.mkdirs()
        // Quality 100 has no effect for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
