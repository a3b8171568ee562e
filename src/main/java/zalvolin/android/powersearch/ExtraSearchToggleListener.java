package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Turns extra search (the active configuration) on or off; stored as 1 or 0.
 * SafeSearchToggleListener stores its checkbox the same way.
 */
class ExtraSearchToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;
	// the preference the checked state goes to
	final String key;

	ExtraSearchToggleListener(OptionActivity activity) {
		this(activity, "extrasearchenable");
	}

	ExtraSearchToggleListener(OptionActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit(key, isChecked ? 1 : 0, true);
	}
}
