/*
 * Dismisses the dialog and shares the accumulated searchMarker text, closed with </0SEARCH>,
 * through SearchActivity.startShare.
 */
package zalvolin.android.powersearch;

import android.content.DialogInterface;

final class ShareSearchClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SearchActivity.startShare(SearchActivity.searchMarker + "</0SEARCH>", true, true);
	}
}
