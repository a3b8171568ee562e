/*
 * Handles a tap on a replacement text in a popup. It moves the wizard from step 4 to 5 if needed,
 * puts the text in the shared search box with the cursor at its end, and closes the popup.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.PopupWindow;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/* click on a text replacement  for specific search */
class ReplaceTextClickListener implements View.OnClickListener {
	private static final String LOG_TAG = "PSearch-MAIN";

	final MainActivity activity;
	final String text;
	final PopupWindow popupWindow;
	ReplaceTextClickListener(MainActivity activity, String text, PopupWindow popupWindow) {
		this.activity = activity;
		this.text = text;
		this.popupWindow = popupWindow;
	}

	public void onClick(View v) {
		// A preference error is only logged and reported, so the text is still set and the popup
		// still dismissed.
		try {
			if ((Integer) Prefs.getInstance(activity.getApplicationContext()).get("wizardvalue", 0) == 4) {
				Prefs.getInstance(activity.getApplicationContext()).putAndCommit("wizardvalue", 5, true);
				MainActivity.showWizard(4);
			}
		} catch (Exception ex) {
			SharedUtils.logError(LOG_TAG, ex);
			ErrorReporter.report(ex);
		}
		MainActivity.searchInput.setText(text);
    	MainActivity.searchInput.setSelection(text.length());
	  	popupWindow.dismiss();		
	}
	
}
