package zalvolin.android.powersearch;

import android.content.DialogInterface;

/**
 * Shares the given result text, closed with </0SEARCH>, after dismissing the dialog.
 */
final class ShareResultClickListener implements DialogInterface.OnClickListener {
	final String text;
	
	ShareResultClickListener(String text) {
		this.text = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SearchActivity.startShare(text + "</0SEARCH>", false, true);
	}
}
