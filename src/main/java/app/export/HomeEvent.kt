/*
 * Events sent to the home screen; only PremiumModeToggled carries data, which is the new state.
 */
package app.export

sealed class HomeEvent {
    object UpdateAvailable : HomeEvent()
    object UpgradeRequested : HomeEvent()
    data class PremiumModeToggled(val isEnabled: Boolean) : HomeEvent()
}
