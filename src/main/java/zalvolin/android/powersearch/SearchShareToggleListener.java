package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Stores whether the searches made are shared with the other users (prefssearchshare).
 */
final class SearchShareToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	SearchShareToggleListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefssearchshare", isChecked, true);
	}
}
