/*
 * Stand-in for Play Billing's internal log, under the name the app's BillingManager uses.
 */
package e.d.a.b.e.d

import android.util.Log

object a {
    fun a(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun b(tag: String, message: String) {
        Log.w(tag, message)
    }
}
