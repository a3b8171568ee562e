/*
 * A dialog click listener whose handler takes no action for any button.
 */
package zalvolin.android.powersearch;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// fare nulla
		return;
	}
}
