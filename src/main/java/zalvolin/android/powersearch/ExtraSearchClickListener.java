/*
 * Handles a tap on an extra-search entry in a popup. It moves the wizard from step 4 to 5 if
 * needed, puts the entry's text in the shared search box, stores tlist under listextrasearch, and
 * turns extra search on if it was off. Preference errors are logged and reported, so the popup
 * still closes.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/* click listener for confs search */
class ExtraSearchClickListener implements View.OnClickListener {
	private static final String LOG_TAG = "PSearch-MAIN";

	final MainActivity activity;
	final String text;
	final String tlist;
	final PopupWindow popupWindow;
	ExtraSearchClickListener(MainActivity activity, String text, String tlist, PopupWindow popupWindow) {
		this.activity = activity;
		this.text = text;
		this.tlist = tlist;
		this.popupWindow = popupWindow;
	}

	public void onClick(View v) {
		try {
			// Storing 5 before showing the wizard means a later tap reads 5 and skips this branch.
			if ((Integer) Prefs.getInstance(activity.getApplicationContext()).get("wizardvalue", 0) == 4) {
				Prefs.getInstance(activity.getApplicationContext()).putAndCommit("wizardvalue", 5, true);
				MainActivity.showWizard(4);
			}
		} catch (Exception ex) {
			SharedUtils.logError(LOG_TAG, ex);
			ErrorReporter.report(ex);
		}
		
		MainActivity.searchInput.setText(text);
    	// Puts the cursor at the end of the inserted text.
    	MainActivity.searchInput.setSelection(text.length());

		// Enable ExtraSearch
    	try {
			Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("listextrasearch", tlist, true);
			// The menu icon and the extrasearchenable preference change only when switching from
			// off to on. If extra search is already on, it just gets the new list.
			if (MainActivity.extraSearchEnabled == 0) {
				MainActivity.extraSearchEnabled = 1;
				// The options menu may not exist yet, so the icon update is skipped when it is
				// null.
				if (MainActivity.optionsMenu != null) {
					MainActivity.optionsMenu.getItem(0).setIcon(R.drawable.ic_action_power_on);
				}
				Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("extrasearchenable", MainActivity.extraSearchEnabled, true);
			}					
    	} catch (Exception e) {
			SharedUtils.logError(LOG_TAG, e);
			ErrorReporter.report(e);
		}    	

    	// Runs after both try blocks, so a preference failure never leaves the popup open.
    	popupWindow.dismiss();		
	}
	
}
