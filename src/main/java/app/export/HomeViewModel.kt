/*
 * Publishes one-off home-screen events through a SharedFlow. On creation it logs the current
 * version_code string. It then collects the version_code Long flow from the config repository for
 * the ViewModel's lifetime, which may emit UpdateAvailable. setPremiumMode stores the flag before
 * emitting PremiumModeToggled.
 */
package app.export

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.domain.result.ConfigResult
import app.data.repository.ConfigRepository
import app.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class HomeViewModel(private val configRepo: ConfigRepository): ViewModel() {

    /**
     * Built with default settings, so there is no replay, and an event emitted while no one
     * collects is lost.
     */
    private val eventChannel = MutableSharedFlow<HomeEvent>()
    val events: SharedFlow<HomeEvent> = eventChannel

    var premiumEnabled: Boolean = false
    var retryCount: Int = 0

    init {
        Logger.verbose("fetchRemoteConfig: Before - ${configRepo.getString("version_code")}")
        viewModelScope.launch {
            configRepo.getLongAsFlow("version_code").collect { result ->
                val versionCode = (result as? ConfigResult.Success)?.value
                versionCode?.let {
                    Logger.verbose("fetchRemoteConfig: After - ${versionCode}")
                    // UpdateAvailable is emitted only when a successful version_code is above 27;
                    // failures and nulls emit nothing.
                    if(27 < it) {
                        emitEvent(HomeEvent.UpdateAvailable)
                    }
                }
            }
        }
    }

    fun emitEvent(event: HomeEvent) {
        // Each event gets its own coroutine on Dispatchers.Default, so the order between separate
        // calls is not guaranteed.
        viewModelScope.launch(Dispatchers.Default) {
            eventChannel.emit(event)
        }
    }

    fun setPremiumMode(enabled: Boolean) {
       premiumEnabled = enabled
        emitEvent(HomeEvent.PremiumModeToggled(enabled))
    }

}
