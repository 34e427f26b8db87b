/*
 * Shows the bubble editor screen. A chosen photo loads into the canvas, bubbles placed on it are
 * rendered onto the draggable preview card, and the result can be saved or shared. onCreate must
 * assign binding and the view models before it starts the observers and coroutines, because
 * HomeEventObserver reads viewModel and binding back from this activity. The photo choice goes to
 * the search screen and returns through onActivityResult into loadPhoto. Every bubble added or
 * deleted re-renders the preview. Export writes the canvas render to a file named with a
 * timestamp. onSave announces that file in a toast, and onShare hands it to a chooser as a content
 * URI.
 */
package com.obnenex.fotobubbler.presentation.feature.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingViewModel
import app.bubble.GridSpacingDecoration
import app.export.BillingEventCollector
import app.export.ColorSwatch
import app.export.ColorSwatchObserver
import app.export.ColorSwatchViewModel
import app.export.ColorSwatchViewModelFactory
import app.export.ExportFragment
import app.export.HomeEvent
import app.export.HomeEventObserver
import app.export.HomeViewModel
import app.export.HomeViewModelFactory
import app.export.SaveOptions
import app.export.SwatchListObserver
import app.ui.ConfirmDialogFragment
import app.ui.MaterialColor
import app.ui.binding.MainLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnenex.fotobubbler.R
import com.obnenex.fotobubbler.presentation.core.widget.DragAndSnapHelper
import com.obnenex.fotobubbler.presentation.feature.photosearch.PhotoSearchActivity
import data.feature.config.FirebaseRemoteConfigRepository
import kotlinx.coroutines.launch
import presentation.core.widget.flexadapter.FlexAdapter
import presentation.core.widget.flexadapter.ItemViewHolder
import java.io.File

/**
 * The launcher screen: a photo on the bubble canvas, the swatch list, the preview card and the
 * drawer with the upgrade offer.
 */
class HomeActivity : AppCompatActivity(), ExportFragment.SaveListener, ExportFragment.ShareListener,
    ConfirmDialogFragment.ResultListener {

    /**
     * Public because HomeEventObserver and the tests reach the views through it. It is assigned
     * first in onCreate, and reading it before that throws.
     */
    lateinit var binding: MainLayoutBinding
    /**
     * HomeEventObserver collects this view model's events, and the search button reads its premium
     * flag.
     */
    lateinit var viewModel: HomeViewModel
    lateinit var billingViewModel: BillingViewModel
    lateinit var swatchViewModel: ColorSwatchViewModel
    /**
     * Adapter for the horizontal swatch row. It exists from construction, before onCreate attaches
     * it to the list.
     */
    val swatchSection = FlexAdapter<ItemViewHolder>()
    private val dragAndSnapHelper = DragAndSnapHelper()
    /**
     * Created on first use, which is the HomeViewModelFactory call in onCreate. onResult later
     * reads the download URL from the same instance.
     */
    private val configRepo by lazy { FirebaseRemoteConfigRepository.getInstance(FirebaseRemoteConfig.getInstance()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_layout)
        // The views are passed in the order that MainLayoutBinding's constructor lists its fields.
        // Reordering either side puts views in the wrong fields.
        binding = MainLayoutBinding(
            findViewById(R.id.rootView), findViewById(R.id.cardView), findViewById(R.id.footerContainer),
            findViewById(R.id.toolbar), findViewById(R.id.headerContainer), findViewById(R.id.backButton),
            findViewById(R.id.closeButton), findViewById(R.id.menuButton), findViewById(R.id.actionButton),
            findViewById(R.id.searchButton), findViewById(R.id.shareButton), findViewById(R.id.bubbleCanvas),
            findViewById(R.id.contentLayout), findViewById(R.id.secondaryDrawer), findViewById(R.id.imageView),
            findViewById(R.id.logoImage), findViewById(R.id.navigationView), findViewById(R.id.progressIndicator),
            findViewById(R.id.emptyStateLayout), findViewById(R.id.recyclerView)
        )
        // Every view model is scoped to this activity. After a configuration change, get returns
        // the existing instance and the factory is not used again.
        val provider = { factory: ViewModelProvider.Factory -> ViewModelProvider(this, factory) }
        viewModel = provider(HomeViewModelFactory(configRepo)).get(HomeViewModel::class.java)
        billingViewModel = provider(BillingViewModel.Factory(application, BILLING_PUBLIC_KEY)).get(BillingViewModel::class.java)
        // The secondary colour, behind the canvas, is the primary one blended halfway to black.
        val swatches = MaterialColor.values().map { ColorSwatch(it.colorValue, ColorUtils.blendARGB(it.colorValue, Color.BLACK, 0.5f)) }
        // As a result, the swatch list built just above only reaches a newly created view model. A
        // retained view model keeps the list it was created with.
        swatchViewModel = provider(ColorSwatchViewModelFactory(swatches)).get(ColorSwatchViewModel::class.java)

        with(binding) {
            bubbleCanvas.previewModeEnabled = false
            // Adds and deletes share one handler. It also runs once now with the current count, so
            // the back and close buttons start in the right state.
            bubbleCanvas.onBubbleAddedCallback = ::onBubbleCountChanged
            bubbleCanvas.onBubbleDeletedCallback = ::onBubbleCountChanged
            onBubbleCountChanged(bubbleCanvas.bubbleCount)
            menuButton.setOnClickListener { rootView.openDrawer(GravityCompat.START) }
            backButton.setOnClickListener { bubbleCanvas.removeTopBubble(); refreshPreview() }
            closeButton.setOnClickListener { bubbleCanvas.clearBubbles() }
            // Switches between editing and preview; the canvas starts in editing mode above.
            actionButton.setOnClickListener { bubbleCanvas.previewModeEnabled = !bubbleCanvas.previewModeEnabled }
            searchButton.setOnClickListener {
                val intent = Intent(this@HomeActivity, PhotoSearchActivity::class.java)
                // The premium flag travels as ARG_IS_PRO, and the search screen passes it on as
                // its safe-search argument. The pick comes back to onActivityResult under
                // REQUEST_PHOTO.
                startActivityForResult(intent.putExtra(PhotoSearchActivity.ARG_IS_PRO, viewModel.premiumEnabled), REQUEST_PHOTO)
            }
            shareButton.setOnClickListener {
                // The sheet opens with sharing enabled, under the tag the tests use to find it.
                // Its save and share choices arrive through onSave and onShare.
                ExportFragment().apply { arguments = Bundle().apply { putBoolean("ARG_IS_SHARE_ENABLED", true) } }
                    .show(supportFragmentManager, "FRAG_TAG_EXPORT")
            }
            // Only the upgrade item raises an event, and every selection closes the drawer.
            // Returning true marks the selection as handled.
            navigationView.setNavigationItemSelectedListener { item ->
                if (item.itemId == R.id.actionUpgrade) viewModel.emitEvent(HomeEvent.UpgradeRequested)
                rootView.closeDrawers()
                true
            }
            // A single span laid out horizontally gives one row that scrolls sideways.
            recyclerView.layoutManager = GridLayoutManager(this@HomeActivity, 1, RecyclerView.HORIZONTAL, false)
            // The density is truncated before it is multiplied. At density 2.75 the gap is 2 * 8 =
            // 16 pixels, not 22.
            recyclerView.addItemDecoration(GridSpacingDecoration(resources.displayMetrics.density.toInt() * 8))
            recyclerView.adapter = swatchSection
            dragAndSnapHelper.dragView = cardView
            // The helper drags the card it holds as dragView, and it receives the card's touches
            // through this listener.
            cardView.setOnTouchListener(dragAndSnapHelper.touchListener)
        }
        lifecycle.addObserver(dragAndSnapHelper)
        swatchViewModel.swatches.observe(this, SwatchListObserver(this))
        swatchViewModel.selected.observe(this, ColorSwatchObserver(this))
        // Both coroutines run in lifecycleScope and are cancelled with the activity. observe
        // suspends for as long as the event flow emits, so each collector needs its own launch.
        lifecycleScope.launch { HomeEventObserver(this@HomeActivity).observe() }
        lifecycleScope.launch { BillingEventCollector(this@HomeActivity).invokeSuspend() }
    }

    /**
     * Back and close need at least one bubble. A count of 0 disables both, and any positive count
     * enables both. The preview is redrawn either way.
     */
    private fun onBubbleCountChanged(bubbleCount: Int) {
        binding.backButton.isEnabled = bubbleCount > 0
        binding.closeButton.isEnabled = bubbleCount > 0
        refreshPreview()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the search screen closes without a result. A photo loads only for
        // REQUEST_PHOTO, with RESULT_OK and a URL present.
        val url = data?.getStringExtra(PhotoSearchActivity.ARG_IMAGE_URL)
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && url != null) loadPhoto(url)
    }

    private fun loadPhoto(url: String) {
        // Both load callbacks hide the spinner again. A failed load leaves the previous photo and
        // its bubbles in place.
        binding.progressIndicator.visibility = View.VISIBLE
        Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                binding.progressIndicator.visibility = View.GONE
                binding.emptyStateLayout.visibility = View.GONE
                // renderBitmap draws from sourceBitmap, and the export tests compare its pixels
                // with this bitmap. setImage gives the view the image it displays.
                binding.bubbleCanvas.sourceBitmap = resource
                binding.bubbleCanvas.setImage(ImageSource.cachedBitmap(resource))
                binding.cardView.visibility = View.VISIBLE
                // Its callback renders the new photo on the card.
                binding.bubbleCanvas.clearBubbles()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                binding.progressIndicator.visibility = View.GONE
            }

            // No placeholder is shown, so there is nothing to clear here.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Shows the rendered photo, mask and holes, on the preview card. */
    fun refreshPreview() {
        (binding.cardView.getChildAt(0) as ImageView).setImageBitmap(binding.bubbleCanvas.renderBitmap())
    }

    /** Writes the rendered photo in the chosen format and quality; null without a photo. */
    private fun export(folder: File?, options: SaveOptions): File? {
        // No render means no file: export returns null, for example before a photo has loaded.
        // onSave and onShare then stop without a message.
        val bitmap = binding.bubbleCanvas.renderBitmap() ?: return null
        folder?.mkdirs()
        // The name carries the current time in milliseconds and the format's extension, for
        // example fotobubbler_123456.webp. use closes the stream even if compress throws. PNG
        // ignores the quality value.
        return File(folder, "fotobubbler_${System.currentTimeMillis()}.${options.extension}").also { file ->
            file.outputStream().use { bitmap.compress(options.format, options.quality.percent, it) }
        }
    }

    override fun onSave(tag: String, saveParams: SaveOptions) {
        // The toast names the written file, which goes to the app's own pictures folder on
        // external storage.
        val file = export(getExternalFilesDir(Environment.DIRECTORY_PICTURES), saveParams) ?: return
        Toast.makeText(this, getString(R.string.msg_saved, file.name), Toast.LENGTH_SHORT).show()
    }

    override fun onShare(tag: String, shareParams: SaveOptions) {
        val file = export(File(cacheDir, "shared"), shareParams) ?: return
        // getUriForFile throws IllegalArgumentException unless the provider with this authority is
        // configured to serve the shared folder in the cache.
        val uri: Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // The read grant lets the chosen app open the content URI. The MIME type follows the
        // chosen format, for example image/png.
        val send = Intent(Intent.ACTION_SEND).setType(shareParams.mimeType).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.action_share)))
    }

    /** The positive button of the upgrade dialog buys; that of the update dialog opens the download link. */
    override fun onResult(key: String?, bundle: Bundle?) {
        // The key is the dialog's tag. A null or any other key is ignored.
        when (key) {
            "FRAG_TAG_UPGRADE" -> billingViewModel.querySkuDetails()
            "FRAG_TAG_UPDATE" -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(configRepo.getString("download_url"))))
        }
    }

    companion object {
        /**
         * onActivityResult compares against this code to tell the photo pick apart from other
         * results.
         */
        private const val REQUEST_PHOTO = 1

        /** The app's public key isn't part of these sources, so no purchase verifies with it. */
        private const val BILLING_PUBLIC_KEY = ""
    }
}
