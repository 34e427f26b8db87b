/*
 * Shows a bottom sheet where the user picks an export quality and an image format, then turns
 * those choices into SaveOptions for a host listener. The listeners are looked up when the
 * fragment attaches and cleared when it detaches. The view wires a confirm button that saves and
 * then dismisses. When the arguments enable sharing, a second button shares instead. Both clicks
 * build fresh options from the toggle groups at click time through createExportParams.
 */
package app.export

import android.content.Context
import android.graphics.Bitmap.CompressFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import com.obnenex.fotobubbler.R
import app.ui.binding.ToggleGroupBinding
import app.util.FragmentListeners
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExportFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Reads the currently checked buttons, so it needs the bound view to still exist. A group
         * with nothing checked falls through to the else branches, which give Maximum quality and
         * WEBP.
         */
        fun createExportParams(
            fragment: ExportFragment,
            binding: ToggleGroupBinding
        ): SaveOptions {
            // qualities ---------------------------------------------------------------------------

            val quality = when (binding.sizeToggleGroup.checkedButtonId) {
                R.id.btnQualityLow -> SaveQuality.Low
                R.id.btnQualityMedium -> SaveQuality.Medium
                R.id.btnQualityHigh -> SaveQuality.High
                else -> SaveQuality.Maximum
            }

            // formats -----------------------------------------------------------------------------

            val format = when (binding.styleToggleGroup.checkedButtonId) {
                R.id.btnFormatJpeg -> CompressFormat.JPEG
                R.id.btnFormatPng -> CompressFormat.PNG
                else -> CompressFormat.WEBP
            }

            // Switches on the same button id as the format, so the two mappings must stay in step;
            // for example, btnFormatPng gives PNG with image/png.
            val mime = when (binding.styleToggleGroup.checkedButtonId) {
                R.id.btnFormatJpeg -> "image/jpeg"
                R.id.btnFormatPng -> "image/png"
                else -> "image/webp"
            }

            // The extension comes from the platform MIME table without a leading dot, so image/png
            // gives png; an unknown type falls back to an empty string.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: ""

            return SaveOptions(
                format = format,
                quality = quality,
                mimeType = mime,
                extension = ext,
            )

        }
    }

    /**
     * Set from the arguments in onCreate. When false, the share button is hidden and never gets a click
     * handler.
     */
    var shareEnabled: Boolean = false

    var saveListener: SaveListener? = null
    var shareListener: ShareListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Listeners are looked up here and cleared in onDetach, so they can be null outside that span.
        // Callers must use safe calls.
        saveListener = FragmentListeners.find(this, SaveListener::class.java)
        shareListener = FragmentListeners.find(this, ShareListener::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // If the arguments or this key are missing, sharing stays disabled.
            shareEnabled = it.getBoolean("ARG_IS_SHARE_ENABLED", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_export, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        saveListener = null
        shareListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = ToggleGroupBinding.bind(view)

        with(binding) {
            binding.confirmButton.setOnClickListener(ExportClickListener(0, binding, this@ExportFragment))
            // This second button is the share action despite its name; GONE hides it so it takes
            // no layout space.
            binding.cancelButton.visibility = if (shareEnabled) View.VISIBLE else View.GONE
            if (binding.cancelButton.visibility == View.VISIBLE) {
                binding.cancelButton.setOnClickListener(ExportClickListener(1, binding, this@ExportFragment))
            }
        }
    }

    /**
     * Listeners
     */

    interface SaveListener {
        fun onSave(tag: String, saveParams: SaveOptions)
    }

    interface ShareListener {
        fun onShare(tag: String, shareParams: SaveOptions)
    }
}
