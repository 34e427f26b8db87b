package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

/** True where some activity can handle this intent. */
fun Intent.isResolvable(context: Context): Boolean = resolveActivity(context.packageManager) != null

fun Activity.showToast(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
