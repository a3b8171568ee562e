package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Chooses main screen style 2. A changed style is stored and the app restarts so the main
 * screen is built with it.
 */
final class StyleRadio3ClickListener implements View.OnClickListener {
	final OptionActivity activity;

	StyleRadio3ClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if ((Integer) Prefs.getInstance(activity.getApplicationContext()).get("prefsstile", 2) != 2) {
			Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefsstile", 2, true);
			activity.restartApp();
		}
	}
}
