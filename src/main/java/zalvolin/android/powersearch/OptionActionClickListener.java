package zalvolin.android.powersearch;

import android.view.View;

/**
 * Shows the voice commands info below the clicked icon.
 */
final class OptionActionClickListener implements View.OnClickListener {
	final OptionActivity activity;

	OptionActionClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		OptionActivity.showInfoPopup(activity, v);
	}
}
