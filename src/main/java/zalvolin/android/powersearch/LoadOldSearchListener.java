package zalvolin.android.powersearch;

import android.content.DialogInterface;

/**
 * "carica" in the old-search dialog: the task loads the kept results instead of searching again.
 */
final class LoadOldSearchListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SearchActivity.querylessSearch = true;
		SearchActivity.startSearchTask();
	}
}
