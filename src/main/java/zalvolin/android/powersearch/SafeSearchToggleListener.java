package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Turns safe search on or off for the trending and downloads requests; stored as 1 or 0.
 */
final class SafeSearchToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	SafeSearchToggleListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("safesearchenable", isChecked ? 1 : 0, true);
	}
}
