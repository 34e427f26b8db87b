package app.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Listen for details about items available for purchase.
 * This class is used when your application queries Google Play for in-app items it supports.
 */
class SkuDetailsListener(
    private val viewModel: BillingManager
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        // Any non-OK code becomes an Error state carrying that code, and no list is published.
        if (responseCode != OK) {
            viewModel.state.value = BillingState.Error(responseCode)
        } else {
            // A null list on success is published as an empty list, so observers never receive
            // null.
            viewModel.state.value = BillingState.SkuDetailsQueried(skuDetailsList ?: emptyList())
        }
    }
}
