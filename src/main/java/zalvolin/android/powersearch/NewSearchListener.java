package zalvolin.android.powersearch;

import android.content.DialogInterface;

/**
 * "nuova" in the old-search dialog: the kept results are passed over and the query is searched
 * again.
 */
final class NewSearchListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SearchActivity.querylessSearch = false;
		SearchActivity.startSearchTask();
	}
}
