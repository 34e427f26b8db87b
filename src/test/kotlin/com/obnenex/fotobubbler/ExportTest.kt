/*
 * Tests exporting under Robolectric. Each test starts the home screen, picks an image served by
 * TestServer and taps two bubbles onto it. It then checks that saved and shared files hold the
 * masked photo in the chosen format and quality. Native graphics mode makes compression and
 * decoding real, so file signatures and pixel colours can be compared. The export sheet is driven
 * through its toggle groups and buttons, and the main looper is idled so that its transactions and
 * clicks take effect.
 */
package com.obnenex.fotobubbler

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import app.export.ExportFragment
import app.export.SaveQuality
import app.ui.binding.ToggleGroupBinding
import com.davemorrissey.labs.subscaleview.ImageSource
import com.obnenex.fotobubbler.presentation.core.widget.BubbleCanvasView
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {

    private lateinit var activity: HomeActivity
    private lateinit var canvas: BubbleCanvasView
    /**
     * The save folder. Setup empties it, so the newest file there is the one just written.
     */
    private val pictures get() = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

    @Before
    fun startWithAPhotoAndTwoBubbles() {
        // setup runs the activity through create, start and resume and makes it visible, so
        // onCreate has built the binding.
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        canvas = activity.binding.bubbleCanvas
        activity.pickPhoto(TestServer.baseUrl + "images/green_square.png")
        // Taps only place bubbles once the canvas is ready, so the test waits for the photo first.
        idleUntil("the photo") { canvas.isReady }
        // Source coordinates are converted to view coordinates, so the holes land on source pixels
        // (80, 60) and (10, 110), which assertMasked checks.
        tap(canvas, canvas.sourceToViewCoord(80f, 60f)!!)
        tap(canvas, canvas.sourceToViewCoord(10f, 110f)!!)
        assertEquals(2, canvas.bubbleCount)
        pictures.listFiles()?.forEach { it.delete() }
    }

    private fun openSheet(): ExportFragment {
        activity.binding.shareButton.performClick()
        // Idling commits the fragment transaction, so findFragmentByTag finds the sheet.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("FRAG_TAG_EXPORT") as ExportFragment
    }

    /**
     * quality and format are the ids of the buttons to check in the sheet's two toggle groups.
     */
    private fun saveAs(quality: Int, format: Int): File {
        val sheet = openSheet()
        val binding = ToggleGroupBinding.bind(sheet.requireView())
        binding.sizeToggleGroup.check(quality)
        binding.styleToggleGroup.check(format)
        binding.confirmButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After confirm, the sheet must be closing or already gone.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
        // Keeps the newest file and deletes the rest, so each call leaves only its own save
        // behind.
        return pictures.listFiles()!!.maxByOrNull { it.lastModified() }!!.also { pictures.listFiles()!!.forEach { f -> if (f != it) f.delete() } }
    }

    /**
     * The output keeps the source width. A corner pixel shows the canvas colour, and the pixels
     * under both holes equal the photo's own pixels.
     */
    private fun assertMasked(image: Bitmap) {
        val photo = canvas.sourceBitmap!!
        assertEquals(photo.width, image.width)
        assertEquals(canvas.color, image.getPixel(0, 0))
        assertEquals(canvas.color, image.getPixel(159, 0))
        assertEquals(photo.getPixel(80, 60), image.getPixel(80, 60))
        assertEquals(photo.getPixel(10, 110), image.getPixel(10, 110))
    }

    @Test
    fun saveWritesTheMaskedPhotoInTheChosenFormat() {
        val png = saveAs(R.id.btnQualityMax, R.id.btnFormatPng)
        assertTrue(png.name.endsWith(".png"))
        // PNG is lossless, so the pixels can be compared exactly.
        assertMasked(BitmapFactory.decodeFile(png.path))

        val webp = saveAs(R.id.btnQualityMax, R.id.btnFormatWebp)
        assertTrue(webp.name.endsWith(".webp"))
        // In a WebP file, bytes 8 to 11 hold the RIFF form type WEBP.
        assertArrayEquals("WEBP".toByteArray(), webp.readBytes().copyOfRange(8, 12))

        val high = saveAs(R.id.btnQualityHigh, R.id.btnFormatJpeg)
        assertTrue(high.name.endsWith(".jpg"))
        // A JPEG file starts with the marker bytes 0xFF 0xD8.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), high.readBytes().copyOfRange(0, 2))
        val highSize = high.length()
        // Same photo and format, lower quality: the file must come out smaller.
        val low = saveAs(R.id.btnQualityLow, R.id.btnFormatJpeg)
        assertTrue(low.length() < highSize)
    }

    @Test
    fun shareHandsTheMaskedPhotoToAChooserWithItsType() {
        val sheet = openSheet()
        val binding = ToggleGroupBinding.bind(sheet.requireView())
        binding.styleToggleGroup.check(R.id.btnFormatPng)
        // In a sheet with sharing enabled, this button is the share action; the next test shows it
        // hidden when sharing is disabled.
        binding.cancelButton.performClick()
        // nextStartedActivity takes the intent the activity started, which is the chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // A content scheme shows the file went out through the provider, not as a file path.
        assertEquals("content", uri.scheme)
        // Reading through the content resolver proves the receiving app can open the URI.
        assertMasked(activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) })
    }

    @Test
    fun withShareDisabledTheShareButtonIsGone() {
        val sheet = ExportFragment().apply { arguments = Bundle().apply { putBoolean("ARG_IS_SHARE_ENABLED", false) } }
        sheet.show(activity.supportFragmentManager, "plain")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, ToggleGroupBinding.bind(sheet.requireView()).cancelButton.visibility)
    }

    @Test
    fun exportParamsFollowTheCheckedButtonsAndDefaultToMaximumWebp() {
        val sheet = openSheet()
        // A separately inflated layout. createExportParams reads the checked buttons from the
        // binding it is given, not from the sheet's own view.
        val binding = ToggleGroupBinding.bind(LayoutInflater.from(activity).inflate(R.layout.fragment_export, null))
        val cases = listOf(
            Triple(R.id.btnQualityLow, R.id.btnFormatJpeg, Triple(SaveQuality.Low, "image/jpeg", "jpg")),
            Triple(R.id.btnQualityMedium, R.id.btnFormatPng, Triple(SaveQuality.Medium, "image/png", "png")),
            Triple(R.id.btnQualityHigh, R.id.btnFormatWebp, Triple(SaveQuality.High, "image/webp", "webp")),
        )
        // Each pair of checked buttons maps to a quality, a MIME type and an extension. For
        // example, Low with JPEG gives SaveQuality.Low, image/jpeg and jpg.
        for ((quality, format, expected) in cases) {
            binding.sizeToggleGroup.check(quality)
            binding.styleToggleGroup.check(format)
            val options = ExportFragment.createExportParams(sheet, binding)
            assertEquals(expected, Triple(options.quality, options.mimeType, options.extension))
        }
        // With nothing checked, the parameters fall back to maximum quality in WebP.
        binding.sizeToggleGroup.clearChecked()
        binding.styleToggleGroup.clearChecked()
        val options = ExportFragment.createExportParams(sheet, binding)
        assertEquals(SaveQuality.Maximum, options.quality)
        assertEquals(Bitmap.CompressFormat.WEBP, options.format)
        assertEquals("image/webp", options.mimeType)
    }

    @Test
    fun renderBitmapMasksAPhotoLargerThanTheViewWhole() {
        // Three times the view size in each direction, so most of the photo lies outside the view.
        val big = Bitmap.createBitmap(canvas.width * 3, canvas.height * 3, Bitmap.Config.ARGB_8888)
        canvas.clearBubbles()
        canvas.sourceBitmap = big
        canvas.setImage(ImageSource.bitmap(big))
        // Waits until the canvas reports the new image's width, not the old photo's.
        idleUntil("the large photo") { canvas.sWidth == big.width && canvas.isReady }
        BubbleCanvasView.handleTap(canvas, PointF(10f, 10f))
        val rendered = canvas.renderBitmap()!!
        // The far corner, which is well outside the view, still gets the mask colour, so the mask
        // covers the whole source.
        assertEquals(canvas.color, rendered.getPixel(big.width - 1, big.height - 1))
        // A new ARGB_8888 bitmap is all transparent, so 0 here means the hole shows the photo.
        assertEquals(0, rendered.getPixel(10, 10))
        // Without a source bitmap there is nothing to render, and renderBitmap returns null.
        canvas.sourceBitmap = null
        assertNull(canvas.renderBitmap())
    }
}
