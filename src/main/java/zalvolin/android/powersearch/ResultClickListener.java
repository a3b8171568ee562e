/*
 * Opens a tapped search result in an external viewer. The result is looked up by its position in
 * the list given at construction.
 */
package zalvolin.android.powersearch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.helpers.SharedUtils;

class ResultClickListener implements AdapterView.OnItemClickListener {
	final SearchResultsTask task;
	final List results;
	
	ResultClickListener(SearchResultsTask task, List results) {
		this.task = task;
		this.results = results;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		String open = ((SearchResult)results.get(position)).url.replace("%3F", "?").replace("%3D", "=");
		if((open.indexOf("www.") == 0) && (open.indexOf("http:") < 0)) open = "http://" + open;
		SharedUtils.log("PSearch-SearchActivity", " QUI " + open);
		try {
			// A failure to start the viewer, for example when no app handles the URI, is ignored
			// without a log.
			SearchActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(open)));
		} catch (Exception e) { }
	}
}
