package net.ixvoria.wificollector;

import android.app.DialogFragment;

/**
 * The Interface CustomAlterDialogListener.
 */
public interface CustomAlterDialogListener {
	
	/**
	 * On dialog positive click.
	 *
	 * @param dialog the dialog
	 */
	public void onDialogPositiveClick(DialogFragment dialog);
	
	/**
	 * On dialog negative click.
	 *
	 * @param dialog the dialog
	 */
	public void onDialogNegativeClick(DialogFragment dialog);
}
