package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.helpers.Prefs;

/**
 * Chooses main screen style 0 (StyleRadio2 and 3 choose 1 and 2). A changed style is stored and
 * the app restarts so the main screen is built with it.
 */
class StyleRadio1ClickListener implements View.OnClickListener {
	final OptionActivity activity;
	final int style;

	StyleRadio1ClickListener(OptionActivity activity) {
		this(activity, 0);
	}

	StyleRadio1ClickListener(OptionActivity activity, int style) {
		this.activity = activity;
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		if ((Integer) Prefs.getInstance(activity.getApplicationContext()).get("prefsstile", 2) != style) {
			Prefs.getInstance(activity.getApplicationContext()).putAndCommit("prefsstile", style, true);
			activity.restartApp();
		}
	}
}
