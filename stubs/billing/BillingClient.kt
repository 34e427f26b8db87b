/*
 * Stand-in for Google Play Billing, which no registry serves here: just the members the app calls.
 * With no store on the device (no com.android.vending billing service), setup reports
 * BILLING_UNAVAILABLE. Where a test's own call provides a store, the client connects; the store
 * sells nothing (it answers unpaid) and holds no purchase unless a test's own call adds one to
 * BillingClientImpl.ownedPurchases.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import org.json.JSONObject

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

/**
 * A purchase as the store signs it: originalJson carries productId, purchaseToken, purchaseState
 * (4 is pending) and acknowledged.
 */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val purchaseToken: String get() = json.optString("purchaseToken")
    /** 1 purchased, 2 pending. */
    val purchaseState: Int get() = if (json.optInt("purchaseState") == 4) 2 else 1
    var isAcknowledged: Boolean = json.optBoolean("acknowledged")
        internal set

    override fun toString() = "Purchase. Json: $originalJson"

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?)
}

class SkuDetails(val originalJson: String) {
    val sku: String get() = JSONObject(originalJson).optString("productId")
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

abstract class BillingClient {
    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    abstract val isReady: Boolean
    abstract fun queryPurchases(skuType: String): Purchase.PurchasesResult
    abstract fun isFeatureSupported(feature: String): BillingResult
    abstract fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult
    abstract fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener)
    abstract fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener)
    abstract fun endConnection()

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        // In this stub, enablePendingPurchases does nothing and build never checks for it. Play
        // Billing's build throws IllegalArgumentException when pending purchases were not enabled.
        fun enablePendingPurchases() = this
        fun build(): BillingClient = BillingClientImpl(context, requireNotNull(listener))
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}

/**
 * The client's state lives in the fields the app reads: a the connection (0 disconnected,
 * 1 connecting, 2 connected, 3 closed), b the library version, d the purchases-updated broadcast
 * manager, f the context, h the service connection.
 */
class BillingClientImpl(@JvmField val f: Context, listener: PurchasesUpdatedListener) : BillingClient() {
    @JvmField var a = 0
    @JvmField val b = "3.0.3"
    @JvmField val d = BroadcastManager(f, listener)
    lateinit var h: ServiceConnection

    class BroadcastManager(@JvmField val a: Context, listener: PurchasesUpdatedListener) {
        @JvmField val b = Receiver(this, listener)
    }

    /** b: registered; c: its manager. A purchases-updated broadcast replays the store's purchases. */
    class Receiver(@JvmField val c: BroadcastManager, private val listener: PurchasesUpdatedListener) : BroadcastReceiver() {
        @JvmField var b = false

        override fun onReceive(context: Context, intent: Intent) {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), ownedPurchases.toMutableList())
        }
    }

    override val isReady get() = a == 2

    private fun disconnected() = BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected.")

    override fun queryPurchases(skuType: String) = when {
        !isReady -> Purchase.PurchasesResult(disconnected(), null)
        skuType == SkuType.INAPP -> Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), ownedPurchases.toMutableList())
        else -> Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), mutableListOf())
    }

    /**
     * Once connected, every feature here, subscriptions included, is reported unsupported; Play
     * Billing asks the store instead.
     */
    override fun isFeatureSupported(feature: String) =
        if (!isReady) disconnected() else BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "No subscriptions are sold.")

    /**
     * Here launchBillingFlow shows no purchase screen and answers BILLING_UNAVAILABLE once
     * connected; Play Billing opens the store's purchase flow.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) =
        if (!isReady) disconnected() else BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "The store takes no payment.")

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) return listener.onSkuDetailsResponse(disconnected(), null)
        // Every requested SKU comes back as details holding only productId and type, with no price
        // or title. Play Billing returns only the products the store knows, with their full
        // details.
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skusList.map {
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).toString())
        })
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = ownedPurchases.find { it.purchaseToken == params.purchaseToken }
        listener.onAcknowledgePurchaseResponse(when {
            !isReady -> disconnected()
            purchase == null -> BillingResult(BillingResponseCode.ITEM_NOT_OWNED)
            else -> BillingResult(BillingResponseCode.OK).also { purchase.isAcknowledged = true }
        })
    }

    override fun endConnection() {
        if (d.b.b) {
            d.a.unregisterReceiver(d.b)
            d.b.b = false
        }
        if (a == 2) f.unbindService(h)
        a = 3
    }

    companion object {
        /** The store's purchases: only a test's own call adds one. */
        @JvmField val ownedPurchases = mutableListOf<Purchase>()
    }
}
