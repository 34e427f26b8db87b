package app.export

import android.view.View
import app.ui.binding.ToggleGroupBinding

/**
 * Index 0 saves and then dismisses the sheet; index 1 shares only. Other indices do nothing.
 */
fun ExportClickListener(
    clickIndex: Int,
    binding: ToggleGroupBinding,
    fragment: ExportFragment
): View.OnClickListener {
    return View.OnClickListener {
        when (clickIndex) {
            0 -> {
                fragment.saveListener?.onSave(fragment.tag ?: "", ExportFragment.createExportParams(fragment, binding))
                fragment.dismiss()
            }
            1 -> {
                fragment.shareListener?.onShare(fragment.tag ?: "", ExportFragment.createExportParams(fragment, binding))
            }
        }
    }
}
