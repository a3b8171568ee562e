/*
 * On a long press, packs a result's matched labels and links into RESULT, DESC and LINK tags,
 * copies that text to the clipboard and opens a share dialog for it.
 */
package zalvolin.android.powersearch;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import zalvolin.android.powersearch.model.ResultLists;
import zalvolin.android.powersearch.model.SearchResult;

class ResultLongClickListener implements AdapterView.OnItemLongClickListener {
	final SearchResultsTask task;
	final List results;
	
	ResultLongClickListener(SearchResultsTask task, List results) {
		this.task = task;
		this.results = results;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Results without matched links do nothing. For example, the label <b>Doc</b> with the
		// link x yields <RESULT><DESC>Doc</DESC>, a line break, <LINK>x</LINK>, a line break and
		// </RESULT>. labels must have at least as many entries as links.
		if (((SearchResult)results.get(position)).matches.links.size() > 0) {
			ResultLists res = ((SearchResult)results.get(position)).matches;
			// labels supplies the DESC text and links supplies the LINK, as in ResultsItemAdapter.
			String s = "<RESULT>";
			for (int t = 0; t< res.links.size(); t++) s+= "<DESC>"+ Html.fromHtml(res.labels.get(t)).toString() +"</DESC>\n"+
					"<LINK>"+res.links.get(t)+"</LINK>\n";
			s+= "</RESULT>";
			SearchActivity.copyToClipboard(s);
			SearchActivity.showShareSingleDialog(SearchActivity.activity, s);
		}
		// Always true, so the press is consumed even when nothing was copied, and no item click
		// follows it.
		return true;
	}
}
