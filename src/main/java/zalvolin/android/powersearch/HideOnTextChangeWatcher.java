/*
 * Hides the given invalid-page layout after any edit to the watched text, so the message shows
 * only until the input changes; the other two callbacks do nothing.
 */
package zalvolin.android.powersearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

final class HideOnTextChangeWatcher implements TextWatcher {
	final RelativeLayout invalidPage;

	HideOnTextChangeWatcher(RelativeLayout invalidPage) {
		this.invalidPage = invalidPage;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		invalidPage.setVisibility(View.GONE);
	}
}
