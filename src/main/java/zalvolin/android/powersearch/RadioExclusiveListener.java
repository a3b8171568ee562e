/*
 * On any checked change of the button it is attached to, unchecks rbb2 if rbb1 is checked; when
 * rbb1 is unchecked, nothing happens.
 */
package zalvolin.android.powersearch;

import android.widget.CompoundButton;
import android.widget.RadioButton;

final class RadioExclusiveListener implements CompoundButton.OnCheckedChangeListener {
	final RadioButton rbb2;
	final RadioButton rbb1;

	RadioExclusiveListener(RadioButton rbb1, RadioButton rbb2) {
		this.rbb1 = rbb1;
		this.rbb2 = rbb2;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (rbb1.isChecked())
			rbb2.setChecked(false);
	}

}
