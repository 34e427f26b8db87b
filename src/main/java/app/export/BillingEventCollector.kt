/*
 * Collects billing events from the home activity's billing view model and turns each into a UI or
 * purchase step. Queried product details start a purchase, errors show a toast, an initiated flow
 * is launched on the activity, and purchase updates switch premium mode and acknowledge new
 * purchases. Events are handled one at a time, in emission order.
 */
package app.export

import android.widget.Toast

import com.android.billingclient.api.Purchase
import com.obnenex.fotobubbler.R
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity

import app.billing.BillingState
import app.logging.Logger

import kotlinx.coroutines.flow.collect

class BillingEventCollector(private val activity: HomeActivity) {

    /**
     * Suspends as long as the event flow keeps emitting, so the calling coroutine stays busy until
     * the flow completes or is cancelled.
     */
    suspend fun invokeSuspend() {
        activity.billingViewModel.eventFlow.collect { event ->
            Logger.debug("onBillingEvent: $event")
            when (event) {
                is BillingState.SkuDetailsQueried -> {
                    // Only the first details entry starts a purchase; an empty list does nothing.
                    event.skuDetailsList.firstOrNull()?.let { skuDetails ->
                        activity.billingViewModel.launchBillingFlow(skuDetails)
                    }
                }
                is BillingState.Error -> {
                    val errorMsg = activity.getString(R.string.msg_error_billing, event.code.toString())
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                }
                is BillingState.PurchaseFlowInitiated -> {
                    event.client.launchBillingFlow(activity, event.params)
                }
                is BillingState.PurchasesUpdated -> {
                    // With no purchase whose sku is "premium", state stays null and the else
                    // branch turns premium mode off; any other state lands there too.
                    val purchase: Purchase? = event.purchases.find {
                        it.sku == "premium"
                    }

                    val state: Int? = purchase?.purchaseState

                    Logger.debug("Purchase $state")
                    when (state) {
                        // 1 is Purchase.PurchaseState.PURCHASED
                        1 -> {
                            Logger.debug("Found a match for the purchased sku.")
                            with(activity.viewModel) { setPremiumMode(true) }
                            // The !! holds because state 1 is only reachable when purchase is
                            // non-null.
                            if (!purchase!!.isAcknowledged) {
                                Logger.debug("Purchased sku is not acknowledged, acknowledging now.")
                                val token = purchase.purchaseToken
                                activity.billingViewModel.acknowledgePurchase(token)
                            }
                        }
                        else -> {
                            Logger.debug("Did not find a match purchased sku.")
                            with(activity.viewModel) {
                                setPremiumMode(false)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
