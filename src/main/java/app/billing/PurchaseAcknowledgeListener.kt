/*
 * Receives the result of BillingManager.acknowledgePurchase and writes it into that manager's
 * state. An OK code gives PurchaseAcknowledged and any other code gives Error. The token comes
 * from the constructor, because a BillingResult holds only a code and a message.
 */
package app.billing

import app.logging.Logger
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

class PurchaseAcknowledgeListener(private val manager: BillingManager, private val purchaseToken: String) : AcknowledgePurchaseResponseListener {

	override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
		Logger.info("Acknowledged purchase - responseCode=(${billingResult.responseCode}), purchaseToken=(${purchaseToken})")
		when (billingResult.responseCode) {
			BillingClient.BillingResponseCode.OK -> {
				manager.state.value = BillingState.PurchaseAcknowledged(purchaseToken)
			}
			else -> {
				manager.state.value = BillingState.Error(billingResult.responseCode)
			}
		}
	}

}
