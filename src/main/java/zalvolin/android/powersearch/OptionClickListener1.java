/*
 * On click, passes the stored view, not the clicked one, to ExtraSearchEdit.setOption with option
 * 1.
 */
package zalvolin.android.powersearch;

import android.view.View;

final class OptionClickListener1 implements View.OnClickListener {
	final View view;

	OptionClickListener1(View view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		ExtraSearchEdit.setOption(view, 1);


	}
}
