package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Turns extra search (the active configuration) on or off; stored as 1 or 0.
 */
final class ExtraSearchToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	ExtraSearchToggleListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("extrasearchenable", isChecked ? 1 : 0, true);
	}
}
