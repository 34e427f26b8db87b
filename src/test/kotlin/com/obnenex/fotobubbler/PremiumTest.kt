/*
 * Checks premium purchasing: BillingManager's state, its listeners, SignatureVerifier and the
 * upgrade path in HomeActivity's drawer. Each test instance makes an RSA key pair and signs
 * purchase JSON with it the way a store would. BillingManager gets the Base64 public key, so only
 * purchases signed with that key verify. BillingClientImpl.ownedPurchases supplies the store's
 * inventory and BillingManager.instance holds the shared manager; both are reset before and after
 * every test. provideStore makes the billing bind intent resolvable; without that call, connecting
 * fails.
 */
package com.obnenex.fotobubbler

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.util.Base64
import app.billing.BillingManager
import app.billing.BillingState
import app.billing.PurchaseAcknowledgeListener
import app.billing.SignatureVerifier
import app.billing.SkuDetailsListener
import app.ui.ConfirmDialogFragment
import app.ui.SharedPrefs
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a fresh instance for each test, so each test gets a new 2048-bit key pair.
     */
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    /**
     * The X.509-encoded public key in Base64 without line breaks, the string form that
     * BillingManager and SignatureVerifier take.
     */
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

    /**
     * Runs both before and after each test, so neither a leftover manager nor leftover owned
     * purchases carry over between tests.
     */
    @Before
    @After
    fun noManagerNoPurchases() {
        BillingManager.instance = null
        BillingClientImpl.ownedPurchases.clear()
    }

    /** A purchase as the store would sign it, with this test's own key. */
    private fun purchase(token: String, signWith: KeyPair = keys): Purchase {
        // The signature covers these exact bytes, so changing any character makes verification
        // fail, as the last test shows.
        val json = """{"productId":"premium","purchaseToken":"$token","purchaseState":0,"acknowledged":false}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(signWith.private)
            update(json.toByteArray())
            sign()
        }
        return Purchase(json, Base64.encodeToString(signature, Base64.NO_WRAP))
    }

    /** Makes a store answer on this device, as only a test's own call can. */
    private fun provideStore() {
        // Registering a service for the billing bind intent makes the store resolvable through the
        // shadow package manager.
        val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        shadowOf(app.packageManager).addResolveInfoForIntent(bind, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = "com.android.vending"; name = "BillingService" }
        })
    }

    private fun upgradeDialog(activity: HomeActivity): AlertDialog {
        // Fires the drawer's upgrade item as a menu action, then waits until the confirm dialog
        // fragment is added under its tag.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.actionUpgrade, 0)
        idleUntil("the upgrade dialog") { activity.supportFragmentManager.findFragmentByTag("FRAG_TAG_UPGRADE") != null }
        return (activity.supportFragmentManager.findFragmentByTag("FRAG_TAG_UPGRADE") as ConfirmDialogFragment).dialog as AlertDialog
    }

    @Test
    fun buyingWithNoStoreShowsTheBillingError() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val dialog = upgradeDialog(activity)
        assertEquals(activity.getString(R.string.dlg_upgrade_positive_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // With no store resolvable the purchase cannot start, and the error toast shows the
        // response code's string form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val error = activity.getString(R.string.msg_error_billing, BillingResponseCode.SERVICE_DISCONNECTED.toString())
        idleUntil("the billing error") { ShadowToast.getTextOfLatestToast() == error }
        // Premium stays off and the upgrade offer stays visible.
        assertFalse(activity.viewModel.premiumEnabled)
        assertTrue(activity.binding.navigationView.menu.findItem(R.id.actionUpgrade).isVisible)
    }

    @Test
    fun aVerifiedPurchaseTurnsPremiumOnHidesTheOfferAndIsAcknowledged() {
        provideStore()
        val owned = purchase("token-1")
        // The purchase is owned before any manager exists, so the manager finds it when it
        // connects.
        BillingClientImpl.ownedPurchases += owned
        // The shared manager is created with the test key before the activity starts.
        BillingManager.getInstance(app, publicKey)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Premium mode and the purchase's acknowledgement must both come about without any user
        // action.
        idleUntil("premium") { activity.viewModel.premiumEnabled && owned.isAcknowledged }
        idleUntil("the menu") { !activity.binding.navigationView.menu.findItem(R.id.actionUpgrade).isVisible }
        assertEquals(activity.getString(R.string.premium_mode_toggle_label, "true"),
            activity.binding.navigationView.menu.findItem(R.id.actionPremiumModeToggle).title.toString())
        // Premium mode is also written to the shared preferences.
        assertTrue(SharedPrefs.prefs.getBoolean("PREMIUM_MODE_ENABLED", false))
        assertEquals(BillingState.PurchaseAcknowledged("token-1"), BillingManager.instance!!.state.value)
    }

    @Test
    fun setupFailsWithoutAStoreAndPurchasesAreKeptOnlyWhenVerified() {
        val manager = BillingManager(app, publicKey)
        // Without a store, the connection fails at once with BILLING_UNAVAILABLE.
        manager.startDataSourceConnection()
        assertEquals(BillingState.Error(BillingResponseCode.BILLING_UNAVAILABLE), manager.state.value)
        // A setup result other than OK is published as an Error carrying the same code.
        manager.onBillingSetupFinished(BillingResult(BillingResponseCode.DEVELOPER_ERROR))
        assertEquals(BillingState.Error(BillingResponseCode.DEVELOPER_ERROR), manager.state.value)

        // The forged purchase is signed with a different key, so only the good one is kept.
        manager.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase("good"), purchase("forged", KeyPairGenerator.getInstance("RSA").generateKeyPair())))
        assertEquals(listOf("good"), (manager.state.value as BillingState.PurchasesUpdated).purchases.map { it.purchaseToken })
        // A null list leaves the state as PurchasesUpdated, still holding the one purchase from
        // before.
        manager.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), null)
        assertEquals(1, (manager.state.value as BillingState.PurchasesUpdated).purchases.size)
        // USER_CANCELED and ITEM_NOT_OWNED both become Cancelled.
        manager.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        assertEquals(BillingState.Cancelled, manager.state.value)
        manager.onPurchasesUpdated(BillingResult(BillingResponseCode.ITEM_NOT_OWNED), null)
        assertEquals(BillingState.Cancelled, manager.state.value)
        // Nothing verifies without a key, which is how the app ships.
        val keyless = BillingManager(app, "")
        keyless.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase("good")))
        // Dropping the purchase still yields PurchasesUpdated, with an empty list, rather than an
        // error.
        assertEquals(BillingState.PurchasesUpdated(emptyList()), keyless.state.value)
    }

    @Test
    fun withAStoreSetupReplaysTheInventoryAndTheListenersPublishTheirResults() {
        provideStore()
        BillingClientImpl.ownedPurchases += purchase("owned")
        val manager = BillingManager(app, publicKey)
        manager.startDataSourceConnection()
        // Setup replays the owned inventory, so the state becomes PurchasesUpdated with the signed
        // purchase.
        idleUntil("the connection") { manager.state.value is BillingState.PurchasesUpdated }
        assertEquals(listOf("owned"), (manager.state.value as BillingState.PurchasesUpdated).purchases.map { it.purchaseToken })

        // querySkuDetails publishes its result before returning, so no idling is needed here.
        manager.querySkuDetails()
        val queried = manager.state.value as BillingState.SkuDetailsQueried
        assertEquals(listOf("premium"), queried.skuDetailsList.map { it.sku })
        manager.launchBillingFlow(queried.skuDetailsList[0])
        assertTrue(manager.state.value is BillingState.PurchaseFlowInitiated)

        // Listeners are built directly over the manager. An OK answer with a null list publishes
        // an empty SkuDetailsQueried, and a DEVELOPER_ERROR publishes an Error.
        SkuDetailsListener(manager).onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), null)
        assertEquals(BillingState.SkuDetailsQueried(emptyList<SkuDetails>()), manager.state.value)
        SkuDetailsListener(manager).onSkuDetailsResponse(BillingResult(BillingResponseCode.DEVELOPER_ERROR), null)
        assertEquals(BillingState.Error(BillingResponseCode.DEVELOPER_ERROR), manager.state.value)
        // The acknowledge listener publishes the token it was created with.
        PurchaseAcknowledgeListener(manager, "t").onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
        assertEquals(BillingState.PurchaseAcknowledged("t"), manager.state.value)
        // A token the store does not own fails with ITEM_NOT_OWNED.
        manager.acknowledgePurchase("unknown")
        assertEquals(BillingState.Error(BillingResponseCode.ITEM_NOT_OWNED), manager.state.value)
        // Closes the connection opened at the start of this test.
        manager.endDataSourceConnection()
    }

    @Test
    fun signaturesVerifyOnlyForTheSignedDataAndKey() {
        val good = purchase("x")
        assertTrue(SignatureVerifier.verify(publicKey, good.originalJson, good.signature))
        // Replacing a character in the JSON changes the signed bytes, so the same signature no
        // longer verifies.
        assertFalse(SignatureVerifier.verify(publicKey, good.originalJson.replace("x", "y"), good.signature))
        assertFalse(SignatureVerifier.verify("", good.originalJson, good.signature))
        val other = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().public.encoded, Base64.NO_WRAP)
        // A key other than the signer's rejects a signature that is otherwise valid.
        assertFalse(SignatureVerifier.verify(other, good.originalJson, good.signature))
    }
}
