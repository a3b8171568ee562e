/*
 * On any checked change of the watched button, unchecks rb2 while rb1 is checked; otherwise it
 * leaves both buttons alone.
 */
package zalvolin.android.powersearch;

import android.widget.CompoundButton;
import android.widget.RadioButton;

final class RadioSwapListener implements CompoundButton.OnCheckedChangeListener {
	final RadioButton rb1;
	final RadioButton rb2;

	RadioSwapListener(RadioButton rb1, RadioButton rb2) {
		this.rb1 = rb1;
		this.rb2 = rb2;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (rb1.isChecked())
			rb2.setChecked(false);
	}
}
