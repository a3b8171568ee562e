/*
 * Click handler held by OptionActivity: each click starts DownloadConf through an explicit intent,
 * which the activity itself launches.
 */
package zalvolin.android.powersearch;

import android.content.Intent;
import android.view.View;

/**
 * Opens the screen that downloads shared configurations.
 */
final class DownloadConfOpenListener implements View.OnClickListener {
	final OptionActivity activity;

	DownloadConfOpenListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity.getApplicationContext(), DownloadConf.class));
	}
}
