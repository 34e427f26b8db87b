/*
 * Click handler that starts the intent it was built with, using the home activity as the launching
 * context.
 */
package app.export

import android.content.Intent
import android.net.Uri
import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity

class IntentClickListener(private val intent: Intent, snackbar: Snackbar, private val activity: HomeActivity, playStore: Uri) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.startActivity(intent)
    }

}
