package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes the given popup on any click. It holds no other state.
 */
final class PopupDismissListener implements View.OnClickListener {
	final PopupWindow pw2;

	PopupDismissListener(PopupWindow pw2) {
		this.pw2 = pw2;
	}

	@Override
	public void onClick(View v) {
		pw2.dismiss();
	}

}
