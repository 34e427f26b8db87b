/*
 * A global holder for one SharedPreferences instance; it must be assigned before its first read,
 * or the lateinit access throws.
 */
package app.ui

import android.content.SharedPreferences

object SharedPrefs {
	lateinit var prefs : SharedPreferences
}
