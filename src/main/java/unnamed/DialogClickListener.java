/*
 * Routes a dialog button click to one of three listeners held by the ConfirmDialogFragment passed
 * as target, chosen by kind, and hands that listener the fragment's tag and data.
 */
package unnamed;

import android.content.DialogInterface;

import app.ui.ConfirmDialogFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
public final int kind;
public final Object extra;
public final Object target;

/**
 * The kind picks the listener: 0 calls resultListener, 1 calls actionListener and 2 calls
 * dataListener; target must be a ConfirmDialogFragment for any of them.
 */
public DialogClickListener(int kind, Object extra, Object target) {
this.kind = kind;
this.extra = extra;
this.target = target;
}

@Override
public final void onClick(DialogInterface dialogInterface, int i) {
switch (kind) {
case 0:
{
ConfirmDialogFragment fragment = (ConfirmDialogFragment) target;
ConfirmDialogFragment.ResultListener resultListener = fragment.resultListener;
// The listener is read from the fragment when the click happens, so one set after the dialog was
// built still gets the call; a null listener makes the click do nothing.
if (resultListener != null) {
resultListener.onResult(fragment.getTag(), fragment.data);
}
break;
}
case 1:
{
ConfirmDialogFragment fragment = (ConfirmDialogFragment) target;
ConfirmDialogFragment.ActionListener actionListener = fragment.actionListener;
if (actionListener != null) {
actionListener.onResult(fragment.getTag(), fragment.data);
}
break;
}
case 2:
{
ConfirmDialogFragment fragment = (ConfirmDialogFragment) target;
ConfirmDialogFragment.DataListener dataListener = fragment.dataListener;
if (dataListener != null) {
dataListener.onResult(fragment.getTag(), fragment.data);
}
break;
}
default:
// Any kind other than 0, 1 or 2 throws NullPointerException when clicked.
throw null;
}
}
}
