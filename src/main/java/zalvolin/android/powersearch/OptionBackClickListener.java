/*
 * Holds its OptionActivity so that a click on the back arrow ends that activity; the clicked view
 * is not read.
 */
package zalvolin.android.powersearch;

import android.view.View;

/**
 * Back arrow: closes the options screen.
 */
final class OptionBackClickListener implements View.OnClickListener {
	final OptionActivity activity;

	OptionBackClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
