/*
 * Shows an export dialog that asks for a file name and whether to open the result in the default
 * viewer, then hands the answers back to the hosting activity. The caller sets fileType and
 * filename before showing it. onAttach binds the activity as the listener, and onCreateDialog
 * prefills the name. The OK handler writes the edited name and checkbox state back into the public
 * fields before calling onDialogPositiveClick, so the activity reads them from the passed
 * fragment.
 */
package net.ixvoria.wificollector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The Class ExportFileDialog.
 */
public class ExportFileDialog extends DialogFragment {
	
	/** The file type. */
	public ExportToFileType fileType;
	
	/** The filename. */
	public String filename;
	
	/** The open default viewer. */
	public boolean openDefaultViewer;

	/** The listener. */
	CustomAlterDialogListener listener;

	/** The view. */
	private View view;

	/**
	 * Gets the dialog title.
	 *
	 * @return the dialog title
	 */
	private int getDialogTitle() {
		// Picks the message text by export type; a null type falls back to the generic file name
		// message.
		if (fileType == ExportToFileType.CSV)
			return R.string.dialog_title_export_to_file_csv;
		else if (fileType == ExportToFileType.TAB_DELIMITED)
			return R.string.dialog_title_export_to_file_tab_delimited;
		else if (fileType == ExportToFileType.HTML)
			return R.string.dialog_title_export_to_file_html;
		else if (fileType == ExportToFileType.KML)
			return R.string.dialog_title_export_to_file_kml;
		else
			return R.string.dialog_message_export_filename;
	}

	/* (non-Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The inflated view is kept in a field because the OK handler looks up the same widgets
		// again after the user has edited them.
		view = getActivity().getLayoutInflater().inflate(R.layout.save_file_dlg, null);
		builder.setView(view);

		EditText edtFilename = (EditText) view.findViewById(R.id.exportFilename);
		if (edtFilename != null)
			edtFilename.setText(filename);

		CheckBox chkOpenDefaultViewer = (CheckBox) view.findViewById(R.id.checkBoxOpenDefaultViewer);
		if (chkOpenDefaultViewer != null) {
			chkOpenDefaultViewer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		builder.setMessage(getDialogTitle()).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				EditText edtFilename = (EditText) view.findViewById(R.id.exportFilename);
				if (edtFilename != null)
					filename = edtFilename.getText().toString();

				CheckBox chkOpenDefaultViewer = (CheckBox) view.findViewById(R.id.checkBoxOpenDefaultViewer);
				// If the layout has no checkbox, the viewer option is treated as off.
				if (chkOpenDefaultViewer != null)
					openDefaultViewer = chkOpenDefaultViewer.isChecked();
				else
					openDefaultViewer = false;
				listener.onDialogPositiveClick(ExportFileDialog.this);
			}
		}).setNegativeButton(R.string.alert_dialog_canel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				listener.onDialogNegativeClick(ExportFileDialog.this);
				ExportFileDialog.this.getDialog().cancel();
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails at attach time when the host activity does not implement
			// CustomAlterDialogListener, rather than at the first button press.
			listener = (CustomAlterDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement CustomAlterDialogListener");
		}
	}
}
