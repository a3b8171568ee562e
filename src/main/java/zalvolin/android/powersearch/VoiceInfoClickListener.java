package zalvolin.android.powersearch;

import android.view.View;

/**
 * Shows the voice commands info below the clicked icon.
 */
final class VoiceInfoClickListener implements View.OnClickListener {
	final OptionActivity activity;

	VoiceInfoClickListener(OptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		OptionActivity.showVoiceCommandsPopup(activity, v);
	}
}
