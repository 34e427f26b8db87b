/*
 * Turns view-model events from the home activity into UI. Upgrade and update events open dialogs,
 * and a premium-mode event is saved to preferences and shown in the navigation menu. observe
 * collects the event flow and suspends for as long as that flow is active, so the calling
 * coroutine stays occupied until then.
 */
package app.export

import com.obnenex.fotobubbler.R
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import app.ui.ConfirmDialogFragment
import app.ui.SharedPrefs

class HomeEventObserver(private val activity: HomeActivity) {

    suspend fun observe() {
        activity.viewModel.events.collect { event ->
            when (event) {
                is HomeEvent.UpgradeRequested -> {
                    // Each dialog is shown under a fixed tag, so the fragment manager can find it
                    // by that tag.
                    ConfirmDialogFragment.newInstance(
                        activity.getString(R.string.dlg_upgrade_title),
                        activity.getString(R.string.dlg_upgrade_message),
                        activity.getString(R.string.dlg_upgrade_positive_button),
                        activity.getString(R.string.dlg_upgrade_negative_button)
                    ).show(activity.supportFragmentManager, "FRAG_TAG_UPGRADE")
                }

                is HomeEvent.UpdateAvailable -> {
                    ConfirmDialogFragment.newInstance(
                        activity.getString(R.string.dlg_update_title, activity.getString(R.string.app_name)),
                        activity.getString(R.string.dlg_update_message),
                        activity.getString(R.string.dlg_update_button),
                        null,
                        null,
                        false
                    ).show(activity.supportFragmentManager, "FRAG_TAG_UPDATE")
                }

                is HomeEvent.PremiumModeToggled -> {
                    val isEnabled = event.isEnabled

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads see the new value.
                    with(SharedPrefs.prefs.edit()) {
                        putBoolean("PREMIUM_MODE_ENABLED", isEnabled)
                        apply()
                    }

                    val menu = activity.binding.navigationView.menu
                    // Menu items that are not found are skipped. The upgrade entry is hidden while
                    // premium mode is on.
                    menu.findItem(R.id.actionUpgrade)?.let { item ->
                        item.isVisible = !isEnabled
                    }
                    menu.findItem(R.id.actionPremiumModeToggle)?.let { item ->
                        item.title = activity.getString(
                            R.string.premium_mode_toggle_label,
                            isEnabled.toString().lowercase()
                        )
                    }
                }
            }
        }
    }
}
