package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * A shared search fills the search box and also installs its configuration (prefsharedsearch 2).
 * SharedSearchTextOnlyClickListener does the same for 1.
 */
class SharedSearchBothClickListener implements View.OnClickListener {
	final OptionActivity activity;
	// the prefsharedsearch value the radio stands for
	final int value;

	SharedSearchBothClickListener(OptionActivity activity) {
		this(activity, 2);
	}

	SharedSearchBothClickListener(OptionActivity activity, int value) {
		this.activity = activity;
		this.value = value;
	}

	@Override
	public void onClick(View v) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefsharedsearch", value, true);
	}
}
