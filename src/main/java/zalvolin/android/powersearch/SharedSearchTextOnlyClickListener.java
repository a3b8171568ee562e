package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * A shared search only fills the search box (prefsharedsearch 1).
 */
final class SharedSearchTextOnlyClickListener implements View.OnClickListener {
	final OptionActivity activity;

	SharedSearchTextOnlyClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefsharedsearch", 1, true);
	}
}
