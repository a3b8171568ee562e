/*
 * One object is both the row's click listener and the dialog's item listener. A click opens a
 * single-choice dialog preselected at OptionActivity.refreshIndex. Picking an item updates that
 * shared index, stores it, and shows the chosen label on textViewris2.
 */
package zalvolin.android.powersearch;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Opens the choice of the main screen's refresh time (R.array.tempo_refresh) and stores the
 * chosen index as tempo_prefs_num_img.
 */
final class TempoRefreshDialogListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final OptionActivity activity;

	TempoRefreshDialogListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Passing this as the item listener sends a tap on an item to onClick(DialogInterface,
		// int); Cancel closes the dialog and changes nothing.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.temporefresh)
				.setSingleChoiceItems(R.array.tempo_refresh, OptionActivity.refreshIndex, this)
				.setNegativeButton(R.string.annulla, null)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item's position in R.array.tempo_refresh, e.g. 2 for the third entry, and
		// the same index picks the label shown below.
		OptionActivity.refreshIndex = which;
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("tempo_prefs_num_img", which, true);
		((TextView) activity.findViewById(R.id.textViewris2)).setText(activity.getResources().getStringArray(R.array.tempo_refresh)[which]);
		// Single-choice items don't close the dialog themselves, so it is dismissed here.
		dialog.dismiss();
	}
}
