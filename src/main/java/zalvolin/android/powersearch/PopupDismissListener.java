/*
 * Closes the stored popup when the view this listener is attached to is clicked.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissListener implements View.OnClickListener {
	final PopupWindow popup;

	PopupDismissListener(PopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}

}
