package zalvolin.android.powersearch;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Turns the automatic handling of shared searches on or off. Off stores 0, so the main screen asks
 * each time; on enables the two choices and stores the checked one (text only when none is).
 */
final class SharedSearchToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionActivity activity;

	SharedSearchToggleListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.findViewById(R.id.linearsceglisharedsearch).setEnabled(isChecked);
		activity.findViewById(R.id.radiobuttonsoloscritte).setEnabled(isChecked);
		activity.findViewById(R.id.radiobuttonscritteeconf).setEnabled(isChecked);
		int sharedsearchflag = 0;
		if (isChecked) {
			if (((RadioButton) activity.findViewById(R.id.radiobuttonscritteeconf)).isChecked()) {
				sharedsearchflag = 2;
			} else {
				((RadioButton) activity.findViewById(R.id.radiobuttonsoloscritte)).setChecked(true);
				sharedsearchflag = 1;
			}
		}
		Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefsharedsearch", sharedsearchflag, true);
	}
}
