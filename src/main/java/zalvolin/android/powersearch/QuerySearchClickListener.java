package zalvolin.android.powersearch;

import android.content.DialogInterface;

/**
 * Shares the given query, closed with </0SEARCH>, after dismissing the dialog.
 */
final class QuerySearchClickListener implements DialogInterface.OnClickListener {
	final String query;
	
	QuerySearchClickListener(String query) {
		this.query = query;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SearchActivity.startShare(query + "</0SEARCH>", false, true);
	}
}
