package zalvolin.android.powersearch;

import android.annotation.SuppressLint;
import android.view.View;

import zalvolin.android.powersearch.model.LinkTextView;

/**
 * Copies a link view's URL to the clipboard on long press.
 */
class LinkLongClickListener implements View.OnLongClickListener {
	final ResultsItemAdapter adapter;
	
	LinkLongClickListener(ResultsItemAdapter adapter) {
		this.adapter = adapter;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onLongClick(View view) {
		String url = ((LinkTextView)view).url;
		SearchActivity.copyToClipboard(url);
		// Consumed, else the list takes the long press on to the row and copies its text instead.
		return true;
	}
}
