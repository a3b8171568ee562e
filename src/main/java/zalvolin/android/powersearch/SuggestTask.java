package zalvolin.android.powersearch;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import zalvolin.android.powersearch.helpers.SharedUtils;
import zalvolin.android.powersearch.model.SearchResult;

/**
 * Suggestions for the typed text. With "net" as second parameter they are the titles of the first
 * page of web results for that text; the list goes into a new adapter of the search box, so the
 * shared empty suggestionAdapter stays empty for SuggestionClickListener.
 */
class SuggestTask extends AsyncTask<String, Integer, String[]> {

  final SuggestionWatcher watcher;

  SuggestTask(SuggestionWatcher watcher) {
    this.watcher = watcher;
  }

  @Override
  protected String[] doInBackground(String... params) {
    ArrayList<String> suggestions = new ArrayList<>();
    if (params[0].trim().length() > 0 && "net".equals(params[1])) {
      for (SearchResult result : SharedUtils.search("0", params[0].trim())) {
        // Titles may carry markup such as <b>; only their text is suggested, once.
        String title = Html.fromHtml(result.title).toString().trim();
        if (title.length() > 0 && !suggestions.contains(title)) {
          suggestions.add(title);
        }
      }
    }
    SharedUtils.log("PSearch-MAIN", "suggerimenti per " + params[0] + ": " + suggestions.size());
    return suggestions.toArray(new String[suggestions.size()]);
  }

  @Override
  protected void onPostExecute(String[] result) {
    // An empty list leaves the box as it is; the box must still be on screen to drop down.
    if (result.length > 0 && MainActivity.searchInput.isShown()) {
      MainActivity.searchInput.setAdapter(new ArrayAdapter<>(watcher.activity.getApplicationContext(),
          android.R.layout.simple_dropdown_item_1line, result));
      if (MainActivity.searchInput.enoughToFilter()) {
        MainActivity.searchInput.showDropDown();
      }
    }
  }
}
