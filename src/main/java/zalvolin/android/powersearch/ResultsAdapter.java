/*
 * Wraps ResultsItemAdapter in LoadMoreAdapter so the list can fetch further pages of results.
 * loadMore asks SearchActivity.search for the page that starts at the current row count, keeps it
 * in the results field and adds it to the static cache. appendPending then moves that page into
 * the wrapped adapter and empties the field, so it relies on loadMore having run first. While
 * SharedUtils.openFirstResult is set, loadMore also opens one result from the page in an external
 * viewer.
 */
package zalvolin.android.powersearch;

import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.helpers.LoadMoreAdapter;
import zalvolin.android.powersearch.helpers.SharedUtils;

class ResultsAdapter extends LoadMoreAdapter {
	/**
	 * The page fetched by the last loadMore, waiting for appendPending. It stays null until the
	 * first loadMore.
	 */
	public List<SearchResult> results;
	
	ResultsAdapter(List<SearchResult> results){  
		// The list passed in feeds only the wrapped ResultsItemAdapter. The results field is not
		// set here.
		super(SearchActivity.activity.getApplicationContext(), new ResultsItemAdapter(results, R.layout.search_adapter_lay), R.layout.pending);
	}

    @Override  
    protected boolean loadMore() {
    	boolean toRet = false;
    	// The row count is the offset, e.g. with 20 rows shown count is 20 and search("20")
    	// is called.
    	SearchActivity.count = getWrappedAdapter().getCount();
    	// For example, with 20 rows already shown, this fetches the page at offset 20.
    	results = SearchActivity.search(""+getWrappedAdapter().getCount());
		// An empty page makes loadMore return false, and nothing is cached or opened.
		if (results.size() > 0) {
			try {
				if (SearchActivity.cachedResults == null) SearchActivity.cachedResults = new ArrayList<SearchResult>();
				//se task ucciso, non addo niente
				if (!SearchActivity.searchTask.isCancelled()) {
								
					try {		
						boolean toFire = false;
						// Another result opens only while the flag is set. Opening clears it, so
						// the next page opens nothing.
						if (SharedUtils.openFirstResult) {
							String open = results.get(0).url.replace("%3F", "?").replace("%3D", "=");
						
							//cerco se gli extra sono attivi, in caso li metto come priorità
							if (SearchActivity.extraSearchMode == 1 && SearchActivity.listaEx.entries.size() > 0) {
								SharedUtils.log("PSearch-SearchActivity", "qui entro con power ad on e ricerca power attivata su extra risultati");
								toFire = false;
								// With extra mode 1 and a non-empty listaEx, the target is the
								// first link of the first result that has matched links. If no
								// result has any, toFire stays false, nothing opens and the flag
								// stays set.
								for (int a = 0; a < results.size(); a++) {
									SharedUtils.log("PSearch-SearchActivity", "qui con " + results.get(a).matches +" "+results.get(a).matches.links.size());
									if (results.get(a).matches != null && results.get(a).matches.links.size() > 0) {
										SharedUtils.log("PSearch-SearchActivity", "TROVATA METTO ");
										open  = results.get(a).matches.links.get(0).replace("%3F", "?").replace("%3D", "=");
										SharedUtils.log("PSearch-SearchActivity", "TROVATA METTO "+open);
										toFire = true;
										break;
									}
								}
							} else toFire = true;
							
							if (toFire) {
								if ((open.indexOf("www.") == 0) && (open.indexOf("http:") < 0)) open = "http://" + open;
								SharedUtils.log("PSearch-SearchActivity", " QUI " + open);
								SearchActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(open)));
								SharedUtils.openFirstResult = false;		
							}
						}
						
					} catch (Exception e) {
					}
					// A failed open is caught separately, so the page is still cached. A cancelled
					// search task caches nothing.
					SearchActivity.cachedResults.addAll(results);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True for any non-empty page, even when the task was cancelled or caching failed, so
			// appendPending still shows the page.
			toRet = true;
		} else toRet = false;
    	return toRet;
    }

    @Override  
    protected void appendPending(){
    	if (results != null) {
    		// The wrapped adapter is the ResultsItemAdapter built in the constructor, which is an
    		// ArrayAdapter.
    		ArrayAdapter<SearchResult> adapter = (ArrayAdapter<SearchResult>) getWrappedAdapter();  
    		for (int a = 0; a < results.size(); a++) adapter.add(results.get(a));  
    		// Clearing the page means an appendPending call with no new loadMore before it adds
    		// nothing.
    		results.clear();
    	}
    }
}
