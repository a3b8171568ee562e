package zalvolin.android.powersearch;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Opens the choice of how many pictures the main screen shows. Pictures come in pairs:
 * OptionActivity.imageCount holds the pairs, and prefs_num_img the pictures (twice as many).
 */
final class ImageCountDialogListener implements View.OnClickListener, DialogInterface.OnClickListener {
	static final int MAX_PAIRS = 10;

	final OptionActivity activity;

	ImageCountDialogListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String[] counts = new String[MAX_PAIRS];
		for (int i = 0; i < MAX_PAIRS; i++) {
			counts[i] = "" + ((i + 1) * 2);
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.numeroimmagini)
				.setSingleChoiceItems(counts, OptionActivity.imageCount - 1, this)
				.setNegativeButton(R.string.annulla, null)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		OptionActivity.imageCount = which + 1;
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefs_num_img", OptionActivity.imageCount * 2, true);
		((TextView) activity.findViewById(R.id.textViewris)).setText("" + (OptionActivity.imageCount * 2));
		dialog.dismiss();
	}
}
