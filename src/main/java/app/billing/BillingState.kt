/*
 * Lists the states that BillingManager and its listeners publish on the state flow. Idle and
 * Cancelled carry nothing; each other state carries the data for that outcome, such as a response
 * code, SKU details, launch parameters, purchases or a token.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

sealed class BillingState {

    object Idle : BillingState()

    data class Error(val code: Int) : BillingState()
    data class SkuDetailsQueried(val skuDetailsList: List<SkuDetails>) : BillingState()
    data class PurchaseFlowInitiated(val client: BillingClient, val params: BillingFlowParams) : BillingState()
    data class PurchasesUpdated(val purchases: List<Purchase>) : BillingState()
    data class PurchaseAcknowledged(val purchaseToken: String) : BillingState()

    object Cancelled : BillingState()

}
