package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * A shared search fills the search box and also installs its configuration (prefsharedsearch 2).
 */
final class SharedSearchBothClickListener implements View.OnClickListener {
	final OptionActivity activity;

	SharedSearchBothClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefsharedsearch", 2, true);
	}
}
