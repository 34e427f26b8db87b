/*
 * Connects the shared BillingManager to the UI. On creation it gets the manager for the
 * application and public key, opens its connection, and relays each state the manager produces
 * into eventFlow. The three actions forward to the manager. onCleared ends the connection, and the
 * nested Factory supplies the public key that the view model's constructor needs.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
class BillingViewModel(application: Application, publicKey: String) : AndroidViewModel(application) {
    class Factory(private val application: Application, private val publicKey: String) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>) =
            BillingViewModel(application, publicKey) as T
    }

    val billingManager: BillingManager

    /**
     * A default MutableSharedFlow has no replay, so a state emitted while nothing collects
     * eventFlow is never delivered later.
     */
    private val eventChannel = MutableSharedFlow<BillingState>()
    val eventFlow: SharedFlow<BillingState> = eventChannel

    init {
        // Get the shared BillingManager instance.
        // It knows how to communicate with Play servers (mainly is a wrapper around BillingClient).
        billingManager = BillingManager.getInstance(application, publicKey)

        billingManager.startDataSourceConnection()

        // This runs in viewModelScope, so the relaying stops when the view model is cleared.
        viewModelScope.launch {
            billingManager.state.collect {
                eventChannel.emit(it)
            }
        }
    }

    fun querySkuDetails() = billingManager.querySkuDetails()

    fun launchBillingFlow(skuDetails: SkuDetails) = billingManager.launchBillingFlow(skuDetails)

    fun acknowledgePurchase(purchaseToken: String) = billingManager.acknowledgePurchase(purchaseToken)

    override fun onCleared() {
        billingManager.endDataSourceConnection()
    }
}
