package zalvolin.android.powersearch;

import android.view.View;

/**
 * Shows the info popup (R.layout.popup) below the clicked button.
 */
final class OptionInfoClickListener implements View.OnClickListener {
	final OptionActivity activity;

	OptionInfoClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		OptionActivity.showPopup(activity, v);
	}
}
