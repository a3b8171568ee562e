package zalvolin.android.powersearch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import zalvolin.android.powersearch.model.LinkTextView;

/**
 * Opens the link stored in a LinkTextView.
 */
class LinkClickListener implements View.OnClickListener {
	final ResultsItemAdapter adapter;
	
	LinkClickListener(ResultsItemAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
		String url = ((LinkTextView)view).url;
		if (!url.toLowerCase().startsWith("http:") && url.toLowerCase().startsWith("www.")) url = "http://"+url;
		try {
			SearchActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) { e.printStackTrace(); }
	}
}
