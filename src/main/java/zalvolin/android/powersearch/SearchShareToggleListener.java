package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Stores whether the searches made are shared with the other users (prefssearchshare).
 * SuggestSearchToggleListener and LuckySearchToggleListener store their checkboxes the same way.
 */
class SearchShareToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;
	// the preference the checked state goes to
	final String key;

	SearchShareToggleListener(OptionActivity activity) {
		this(activity, "prefssearchshare");
	}

	SearchShareToggleListener(OptionActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit(key, isChecked, true);
	}
}
