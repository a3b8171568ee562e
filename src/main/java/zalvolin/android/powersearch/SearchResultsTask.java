/*
 * Loads search results in the background and shows them in the search screen's list on the UI
 * thread. The results come from the cache when freshSearch is false, from readOldSearch when
 * querylessSearch is set, and otherwise from search with the query. Showing them adds a fresh
 * search's results to the cache, installs ResultsAdapter and the click listeners, and may open one
 * result while openFirstResult is set. The state it reads and writes lives in SearchActivity and
 * SharedUtils statics.
 */
package zalvolin.android.powersearch;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import zalvolin.android.powersearch.model.SearchResult;
import zalvolin.android.powersearch.helpers.SharedUtils;

final class SearchResultsTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
		// params[0] is the query. Cached and queryless loads ignore it.
		return loadResults((String)params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((List<SearchResult>)result);
	}
	
	protected List<SearchResult> loadResults(String ... query) {
		List<SearchResult> list;
		
		if (!SearchActivity.freshSearch) {
			list = new ArrayList<SearchResult>();
			// This needs cachedResults to be non-null. It is copied because the adapter appends
			// later pages to the list it receives while loadMore adds the same pages to the cache.
			// Sharing one list would add them twice.
			for (int a = 0; a < SearchActivity.cachedResults.size(); a++) list.add(SearchActivity.cachedResults.get(a));
		} else {
			// querylessSearch is checked only on a fresh search.
			list = SearchActivity.querylessSearch ? SearchActivity.readOldSearch() : SearchActivity.search(query[0]);
		}
		
		return list;
	}
	
	protected void showResults(List<SearchResult> results) {
		try {
			boolean shareMode = true;
			
			//se ho cliccato indietro mentre faceva la ricerca ignoro tutto
			if (!this.isCancelled()) {
				
				// list is null when the current layout has no wizardSkinList. Then nothing is
				// shown or cached.
				ListView list = (ListView)SearchActivity.activity.findViewById(R.id.wizardSkinList);
				//aggiorno solo se non ho fatto back e list non è null
				if (list != null) {
					SearchActivity.activity.findViewById(R.id.listSkinLayout).setVisibility(View.VISIBLE);
					SearchActivity.activity.findViewById(R.id.skinProgress).setVisibility(View.GONE);
	
					// Only a fresh search adds to the cache. Results loaded from the cache would
					// otherwise be added to it a second time.
					if (SearchActivity.freshSearch) {
						if (SearchActivity.cachedResults == null) SearchActivity.cachedResults = new ArrayList<SearchResult>();
						SearchActivity.cachedResults.addAll(results);
					}
					// The adapter and both listeners share the results list, so positions on pages
					// appended later still resolve in the listeners.
					list.setAdapter(new ResultsAdapter(results));
					list.setOnItemLongClickListener(new ResultLongClickListener(this, results));
					list.setOnItemClickListener(new ResultClickListener(this, results));
					
					SharedUtils.log("PSearch-SearchActivity", "qui controllo sharedcode" + SharedUtils.openFirstResult + " E THREADFERMO " +  this.isCancelled());
					
					// With an empty result list, get(0) throws and the catch below ends
					// showResults quietly, after the adapter is already set.
					if (SharedUtils.openFirstResult && !this.isCancelled()) {
						String open = results.get(0).url.replace("%3F", "?").replace("%3D", "=");
					
						if (SearchActivity.extraSearchMode == 1 && SearchActivity.listaEx.entries.size() > 0) {
							SharedUtils.log("PSearch-SearchActivity", "qui entro con power ad on e ricerca power attivata su extra risultati");
							// The default target is the first result's URL. In extra mode with
							// entries, it is the first link of the first result that has one. If
							// no result has a link, shareMode stays false, nothing opens and the
							// flag stays set.
							shareMode = false;
							for (int a = 0; a < results.size(); a++) {
								SharedUtils.log("PSearch-SearchActivity", "qui con " + results.get(a).matches + " " + results.get(a).matches.links.size());
								if (results.get(a).matches != null && results.get(a).matches.links.size() > 0) {
									SharedUtils.log("PSearch-SearchActivity", "TROVATA METTO ");
									open  = results.get(a).matches.links.get(0).replace("%3F", "?").replace("%3D", "=");
									SharedUtils.log("PSearch-SearchActivity", "TROVATA METTO "+open);
									shareMode = true;
									break;
								}
							}
						}
						
						if (shareMode) {
							if ((open.indexOf("www.") == 0) && (open.indexOf("http:") < 0)) open = "http://" + open;
							SharedUtils.log("PSearch-SearchActivity", " QUI " + open);
							SearchActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(open)));
							// Clearing the flag stops loadMore from opening another result on
							// later pages.
							SharedUtils.openFirstResult = false;
						}
					}
				}
			}
		
		} catch (Exception e) {
		}
	}
	
}
