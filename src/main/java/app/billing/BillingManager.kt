/*
 * Keeps one Play Billing client per process and turns its callbacks into BillingState values on
 * the state flow. startDataSourceConnection builds the client and runs connectToService, which
 * does the connection steps itself on BillingClientImpl's members and sends each early outcome
 * straight to onBillingSetupFinished. On setup success, owned in-app and subscription purchases
 * are queried, merged and passed to onPurchasesUpdated. onPurchasesUpdated keeps only
 * signature-checked purchases in purchases and publishes them. The SKU query and acknowledgement
 * results go to separate listener objects that write back into state.
 */
package app.billing

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import app.logging.Logger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import e.b.a.a.q
import e.b.a.a.r
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Implements both listener interfaces, so purchase updates and connection callbacks from the
 * client all come back to this one instance.
 */
class BillingManager(private val application: Application, private val key: String) : PurchasesUpdatedListener, BillingClientStateListener {

    companion object {
        /**
         * Volatile so that a write on one thread is seen by others. getInstance assigns it once.
         */
        @Volatile var instance: BillingManager? = null

        /**
         * The key given with the first call is kept; later keys are ignored.
         */
        fun getInstance(application: Application, key: String): BillingManager = instance ?: synchronized(this) {
            // Checked a second time inside the lock, so two threads that both passed the first
            // check still create only one manager.
            instance ?: BillingManager(application, key).also { instance = it }
        }
    }

    /**
     * A fresh client each time, since an ended client can't be reused.
     */
    fun startDataSourceConnection() {
        // Passing this as listener routes new purchases to onPurchasesUpdated; the Play Billing
        // library requires enablePendingPurchases before build.
        client = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
        // Setup is started through connectToService, not client.startConnection, so failures reach
        // onBillingSetupFinished from inside that method.
        connectToService()
    }

    /**
     * onBillingServiceDisconnected retries on its own, but after this the client is finished;
     * startDataSourceConnection must run again to build a new one.
     */
    fun endDataSourceConnection() {
        client.endConnection()
    }

    fun querySkuDetails() {
        // Asks only for the in-app SKU "premium"; the answer goes to SkuDetailsListener, which is
        // given this manager.
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf("premium")).setType(BillingClient.SkuType.INAPP).build()
        client.querySkuDetailsAsync(params, SkuDetailsListener(this))
    }

    fun launchBillingFlow(skuDetails: SkuDetails) {
        // Starts nothing itself: it publishes the client and params, and an observer then makes
        // the launchBillingFlow call, which needs an Activity that this class does not hold.
        state.value = BillingState.PurchaseFlowInitiated(client, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // The token is also given to the listener, which reports it back as PurchaseAcknowledged
        // or sets Error.
        client.acknowledgePurchase(params, PurchaseAcknowledgeListener(this, purchaseToken))
    }

    /**
     * Assigned only in startDataSourceConnection; any other method called before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: BillingClient

    /**
     * Starts at Idle; every later value is written by this class or by the listener objects it
     * creates.
     */
    val state: MutableStateFlow<BillingState> = MutableStateFlow(BillingState.Idle)
    /**
     * Holds only purchases whose signature check passed; it is cleared only after a successful
     * inventory query, so live updates append to it.
     */
    val purchases: MutableList<Purchase> = mutableListOf()

    override fun onBillingServiceDisconnected() {
        Logger.verbose("onBillingServiceDisconnected")
        // Reconnects at once, with no delay and no retry limit.
        connectToService()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Logger.verbose("Setup finished. responseCode: " + billingResult.responseCode)
        // A failed setup only sets Error; no purchase query runs.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            state.value = BillingState.Error(billingResult.responseCode)
        } else {
            val purchasesResult = client.queryPurchases(BillingClient.SkuType.INAPP)
            Logger.info("purchasesResult in app ${purchasesResult.purchasesList?.size}")
            val subscriptionsSupported = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).let {
                when (it.responseCode) {
                    // On a disconnect this reconnects, and connectToService's Boolean becomes the
                    // support flag. That call can itself re-enter onBillingSetupFinished.
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToService()
                    BillingClient.BillingResponseCode.OK -> true
                    else -> {
                        Logger.warn("isSubscriptionSupported() error: ${it.debugMessage}")
                        false
                    }
                }
            }
            // Subscriptions are queried only when supported; their list is merged only on an OK
            // code and when it is non-empty.
            if (subscriptionsSupported) {
                val purchasesResultSubs = client.queryPurchases(BillingClient.SkuType.SUBS)
                Logger.info("Querying subscriptions result code: ${purchasesResultSubs.billingResult.responseCode} res: ${purchasesResultSubs.purchasesList?.size}")
                if (purchasesResultSubs.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Logger.debug("Got an error response trying to query subscription purchases")
                } else if (!purchasesResultSubs.purchasesList.isNullOrEmpty()) {
                    // The safe call means subscriptions are dropped when the in-app list is null.
                    purchasesResult.purchasesList?.addAll(purchasesResultSubs.purchasesList ?: emptyList())
                }
            } else if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.info("Skipped subscription purchases query since they are not supported")
            } else {
                Logger.warn("queryPurchases() got an error response code: ${purchasesResult.billingResult.responseCode}")
            }
            // Only the in-app query's code decides between Error and publishing; a failed
            // subscription query was just logged above.
            if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Logger.warn("Result code (${purchasesResult.billingResult.responseCode}) was bad - quitting")
                state.value = BillingState.Error(purchasesResult.billingResult.responseCode)
            } else {
                Logger.verbose("Query inventory was successful.")
                // Clearing first makes a repeated setup replace the list rather than append
                // duplicates to it.
                purchases.clear()
                onPurchasesUpdated(purchasesResult.billingResult, purchasesResult.purchasesList)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, results: List<Purchase>?) {
        // Response codes other than OK and USER_CANCELED leave state as it was.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                results?.forEach { purchase ->
                    val verifiedPurchase = try {
                        val base64Key = key
                        // A purchase is kept only when verify returns true for key, its JSON and
                        // its signature; any exception counts as false, so that purchase is
                        // skipped.
                        SignatureVerifier.verify(base64Key, purchase.originalJson, purchase.signature)
                    } catch (ex: Exception) {
                        Logger.debug("Got an exception trying to validate a purchase: $ex")
                        false
                    }
                    if (verifiedPurchase) {
                        Logger.verbose("Got a verified purchase: $purchase")
                        purchases.add(purchase)
                    } else Logger.info("Got a purchase: $purchase; but signature is bad. Skipping...")
                }
                // Set even when results is null or all were rejected; it then carries the
                // purchases gathered so far.
                state.value = BillingState.PurchasesUpdated(purchases)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger.info("onPurchasesUpdated() - user canceled the purchase flow - skipping")
                state.value = BillingState.Cancelled
            }
        }
    }

    // Returns true when a connection attempt was made, false when the client was already ready
    fun connectToService() : Boolean {
        return (if (!client.isReady) {
            // This cast needs the builder to have produced a BillingClientImpl; any other type
            // throws ClassCastException.
            val clientImpl = client as BillingClientImpl
            if (clientImpl.isReady) {
                e.d.a.b.e.d.a.a("BillingClient", "Service connection is valid. No need to re-initialize.")
                onBillingSetupFinished(r.k)
            } else if (clientImpl.a == 1) {
                e.d.a.b.e.d.a.b("BillingClient", "Client is already in the process of connecting to billing service.")
                onBillingSetupFinished(r.d)
            } else if (clientImpl.a == 3) {
                e.d.a.b.e.d.a.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
                onBillingSetupFinished(r.l)
            } else {
                // a is set to 1 before binding; each failure path below sets it back to 0 before
                // reporting r.c, and only a successful bind leaves it at 1.
                clientImpl.a = 1
                // Register the purchases-updated receiver only once
                val broadcastManager = clientImpl.d
                val receiver = broadcastManager.b
                val context = broadcastManager.a
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                if (!receiver.b) {
                    context.registerReceiver(receiver.c.b, filter)
                    receiver.b = true
                }
                e.d.a.b.e.d.a.a("BillingClient", "Starting in-app billing setup.")
                clientImpl.h = q(clientImpl, this)
                val service = Intent("com.android.vending.billing.InAppBillingService.BIND")
                service.setPackage("com.android.vending")
                // The intent is limited to package com.android.vending, so only a service from
                // that package can match.
                val intentServices = clientImpl.f.getPackageManager().queryIntentServices(service, 0)
                if (intentServices != null && !intentServices.isEmpty()) {
                    // Only the first matching service is used.
                    val serviceInfo = intentServices[0].serviceInfo
                    if (serviceInfo != null) {
                        val packageName = serviceInfo.packageName
                        val className = serviceInfo.name
                        // The service must come from com.android.vending and have a class name;
                        // otherwise it is treated as unavailable.
                        if (!"com.android.vending".equals(packageName) || className == null) {
                            e.d.a.b.e.d.a.b("BillingClient", "The device doesn't have valid Play Store.")
                            clientImpl.a = 0
                            e.d.a.b.e.d.a.a("BillingClient", "Billing service unavailable on device.")
                            onBillingSetupFinished(r.c)
                        } else {
                            val componentName = ComponentName(packageName, className)
                            val bindIntent = Intent(service)
                            bindIntent.setComponent(componentName)
                            // clientImpl.b is sent to the service under the
                            // "playBillingLibraryVersion" extra.
                            bindIntent.putExtra("playBillingLibraryVersion", clientImpl.b)
                            if (clientImpl.f.bindService(bindIntent, clientImpl.h, 1)) {
                                // After a successful bind, no onBillingSetupFinished call is made
                                // here.
                                e.d.a.b.e.d.a.a("BillingClient", "Service was bonded successfully.")
                            } else {
                                e.d.a.b.e.d.a.b("BillingClient", "Connection to Billing service is blocked.")
                                clientImpl.a = 0
                                e.d.a.b.e.d.a.a("BillingClient", "Billing service unavailable on device.")
                                onBillingSetupFinished(r.c)
                            }
                        }
                    } else {
                        clientImpl.a = 0
                        e.d.a.b.e.d.a.a("BillingClient", "Billing service unavailable on device.")
                        onBillingSetupFinished(r.c)
                    }
                } else {
                    clientImpl.a = 0
                    e.d.a.b.e.d.a.a("BillingClient", "Billing service unavailable on device.")
                    onBillingSetupFinished(r.c)
                }
            }
            true
        } else {
            false
        }).also {
            // Logged for both return values.
            Logger.verbose("connectToService")
        }
    }

}
