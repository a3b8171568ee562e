package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Turns the search box suggestions on or off.
 */
final class SuggestSearchToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	SuggestSearchToggleListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("suggestsearch", isChecked, true);
	}
}
