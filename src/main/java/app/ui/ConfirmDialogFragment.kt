/*
 * Shows an alert dialog whose texts, theme and extra data come from its arguments bundle.
 * newInstance stores the values, onCreate reads them back into fields, and onCreateDialog adds
 * only the non-blank parts. onAttach looks up listeners through FragmentListeners.find and
 * onDetach drops them again. Cancel and dismiss are reported with the fragment's tag and the data
 * bundle, while button clicks go to DialogClickListener.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import app.util.FragmentListeners
import unnamed.DialogClickListener

class ConfirmDialogFragment : AppCompatDialogFragment() {

	companion object {
		fun newInstance(
				title: String? = null,
				message: String? = null,
				positiveButton: String? = null,
				negativeButton: String? = null,
				neutralButton: String? = null,
				cancelable: Boolean = true,
				themeResId: Int = 0,
				bundle: Bundle? = null
		) : ConfirmDialogFragment {

			return ConfirmDialogFragment().also {
				// With cancelable false, back presses and outside touches don't cancel the dialog,
				// so onCancel does not run.
				it.isCancelable = cancelable
				it.dialog?.setCancelable(cancelable)
				// The values go into the arguments because Android keeps arguments when it
				// recreates the fragment, and onCreate reads them again each time.
				it.setArguments(Bundle().also {
					it.putString(ARG_TITLE, title)
					it.putString(ARG_MESSAGE, message)
					it.putString(ARG_POSITIVE_BUTTON, positiveButton)
					it.putString(ARG_NEGATIVE_BUTTON, negativeButton)
					it.putString(ARG_NEUTRAL_BUTTON, neutralButton)
					// A value of 0 means the default dialog theme; see onCreateDialog.
					it.putInt(ARG_THEME_RES_ID, themeResId)
					// Returned unchanged to the cancel and dismiss listeners as data.
					it.putBundle(ARG_DATA, bundle)
				})
			}
		}

		/**
		 * Each newInstance argument is stored under one of these keys and read back in onCreate, so both
		 * sides must use the same key.
		 */
		private const val ARG_TITLE = "ARG_TITLE"
		private const val ARG_MESSAGE = "ARG_MESSAGE"
		private const val ARG_POSITIVE_BUTTON = "ARG_POSITIVE_BUTTON"
		private const val ARG_NEGATIVE_BUTTON = "ARG_NEGATIVE_BUTTON"
		private const val ARG_NEUTRAL_BUTTON = "ARG_NEUTRAL_BUTTON"
		private const val ARG_THEME_RES_ID = "ARG_THEME_RES_ID"
		private const val ARG_DATA = "ARG_DATA"
	}

	/**
	 * Filled in onCreate; a field stays null when its argument is missing.
	 */
	private var title : String? = null
	private var message : String? = null
	private var positiveButton : String? = null
	private var negativeButton : String? = null
	private var neutralButton : String? = null
	private var themeResId : Int = 0

	/**
	 * Comes from ARG_DATA and is passed with the tag to the cancel and dismiss callbacks.
	 */
	@JvmField var data : Bundle? = null

	/**
	 * The three public listeners and the two private ones are all set in onAttach and cleared in
	 * onDetach.
	 */
	@JvmField var resultListener : ResultListener? = null
	@JvmField var actionListener : ActionListener? = null
	@JvmField var dataListener : DataListener? = null
	private var cancelListener : CancelListener? = null
	private var dismissListener : DismissListener? = null

	/**
	 * All five interfaces share one signature, a key and a bundle, and this class calls them with
	 * the tag and data.
	 */
	interface ResultListener {
		fun onResult(key: String?, bundle: Bundle?)
	}

	interface ActionListener {
		fun onResult(key: String?, bundle: Bundle?)
	}

	interface DataListener {
		fun onResult(key: String?, bundle: Bundle?)
	}

	interface CancelListener {
		fun onResult(key: String?, bundle: Bundle?)
	}

	interface DismissListener {
		fun onResult(key: String?, bundle: Bundle?)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// A lookup can give null, and callbacks are made with ?., so a listener that isn't found
		// is skipped.
		resultListener = FragmentListeners.find(this, ResultListener::class.java)
		actionListener = FragmentListeners.find(this, ActionListener::class.java)
		dataListener = FragmentListeners.find(this, DataListener::class.java)
		cancelListener = FragmentListeners.find(this, CancelListener::class.java)
		dismissListener = FragmentListeners.find(this, DismissListener::class.java)
	}

	override fun onCancel(dialog: DialogInterface) {
		cancelListener?.onResult(tag, data)
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		dismissListener?.onResult(tag, data)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// If there are no arguments, the fields keep their defaults and the dialog shows no title,
		// message or buttons.
		arguments?.also {
			title = it.getString(ARG_TITLE)
			message = it.getString(ARG_MESSAGE)
			positiveButton = it.getString(ARG_POSITIVE_BUTTON)
			negativeButton = it.getString(ARG_NEGATIVE_BUTTON)
			neutralButton = it.getString(ARG_NEUTRAL_BUTTON)
			themeResId = it.getInt(ARG_THEME_RES_ID, 0)
			data = it.getBundle(ARG_DATA)
		}
	}

	override fun onDetach() {
		super.onDetach()
		// From here until the next onAttach, callbacks reach no listener.
		cancelListener = null
		dismissListener = null
		resultListener = null
		actionListener = null
		dataListener = null
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Throws IllegalArgumentException when the fragment has no context.
		context?.also {

			// A themeResId of 0 uses the one-argument builder.
			val builder = if (themeResId != 0) AlertDialog.Builder(it, themeResId)
			else AlertDialog.Builder(it)

			// Blank texts are skipped; the listener id selects the button's action (0 positive, 1 negative, 2 neutral)
			title?.takeIf { it.isNotBlank() }?.also { builder.setTitle(it) }
			message?.takeIf { it.isNotBlank() }?.also { builder.setMessage(it) }
			positiveButton?.takeIf { it.isNotBlank() }?.also { builder.setPositiveButton(it, DialogClickListener(0, builder, this)) }
			negativeButton?.takeIf { it.isNotBlank() }?.also { builder.setNegativeButton(it, DialogClickListener(1, builder, this)) }
			neutralButton?.takeIf { it.isNotBlank() }?.also { builder.setNeutralButton(it, DialogClickListener(2, builder, this)) }

			return builder.create() ?: throw IllegalArgumentException("Context cannot be null on dialog creation!")

		} ?: throw IllegalArgumentException("Context cannot be null on dialog creation!")

	}

}
