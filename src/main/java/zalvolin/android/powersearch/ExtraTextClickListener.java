/*
 * Click handler for one choice of a popup: it keeps the popup it belongs to so the click can close
 * it.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Calls ExtraSearchEdit.showAddEntry before dismissing the popup.
 */
final class ExtraTextClickListener implements View.OnClickListener
{
	final PopupWindow popup;

	ExtraTextClickListener(PopupWindow p) {
		popup = p;
	}

	public void onClick(View v) 
	{
		ExtraSearchEdit.showAddEntry();
		popup.dismiss();
	}

}
