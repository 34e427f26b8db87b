/*
 * Stand-in for Play Billing's service connection (q) and its canned setup results (r), under the
 * names the app's BillingManager uses.
 */
package e.b.a.a

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class q(private val client: BillingClientImpl, private val listener: BillingClientStateListener) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        client.a = 2
        // Setup is reported as OK as soon as the service binds; Play Billing first asks the store
        // whether billing is supported.
        listener.onBillingSetupFinished(r.k)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        client.a = 0
        listener.onBillingServiceDisconnected()
    }
}

object r {
    val c = BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")
    val d = BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.")
    val k = BillingResult(BillingResponseCode.OK)
    val l = BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed and can't be reused.")
}
