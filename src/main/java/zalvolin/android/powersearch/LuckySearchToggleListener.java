package zalvolin.android.powersearch;

import android.widget.CompoundButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Turns "I'm feeling lucky" on or off: when on, a search opens its first result at once.
 */
final class LuckySearchToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	LuckySearchToggleListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("misentofortunato", isChecked, true);
	}
}
