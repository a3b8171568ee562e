/*
 * Handles a tap on a suggestion tile. It reads the tile's text and the config that ImageLoadTask
 * stored as the text view's tag, then clears the search box. If a config exists, it passes text,
 * config and view to handleSharedSearch. Otherwise, it moves the wizard on and writes the text
 * into the search box with the cursor at its end.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.TextView;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.Prefs;
import zalvolin.android.powersearch.helpers.SharedUtils;

/* onClick for suggestions */
class TileClickListener implements View.OnClickListener {
	private static final String LOG_TAG = "PSearch-MAIN";

	final MainActivity activity;
	TileClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		String text = (String) ((TextView) v.findViewById(R.id.text)).getText();
		String conf = (String) v.findViewById(R.id.text).getTag();
    	// Cleared before either branch, so a shared search starts from an empty box and an empty
    	// tile leaves it blank.
    	MainActivity.searchInput.setText("");
		SharedUtils.log(LOG_TAG, ( "con testo " + text + " e con conf " + conf ) );
		if (text != null && text.length() > 0) {
			if (conf != null && conf.length() > 0) {
				activity.handleSharedSearch(text, conf, v);
			} else {

            	// At wizard step 4 the shared pageLoadTask is cancelled, and any exception from
            	// this is ignored.
            	try {
            		if ((Integer) Prefs.getInstance(activity.getApplicationContext()).get("wizardvalue", 0) == 4) {
            			MainActivity.pageLoadTask.cancel(true);
            		}
            	} catch (Exception ex) {
            		// do nothing
            	}
				// Reads the step again after the cancel, stores 5 and shows the wizard, so a
				// second tap skips both blocks.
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
			}
		}
	}
}
