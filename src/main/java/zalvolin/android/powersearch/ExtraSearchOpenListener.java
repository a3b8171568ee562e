/*
 * Click handler held by OptionActivity: each click starts ExtraSearchEdit through an explicit
 * intent, which the activity itself launches.
 */
package zalvolin.android.powersearch;

import android.content.Intent;
import android.view.View;

/**
 * Opens the editor of the active configuration.
 */
final class ExtraSearchOpenListener implements View.OnClickListener {
	final OptionActivity activity;

	ExtraSearchOpenListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity.getApplicationContext(), ExtraSearchEdit.class));
	}
}
