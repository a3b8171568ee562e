/*
 * Puts the clicked suggestion into the search box and moves the cursor to its end.
 */
package zalvolin.android.powersearch;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Puts a user selected search suggestion into the search input
 */
class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    SuggestionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        String thisQuery = (String) arg0.getItemAtPosition(arg2);
        // The watcher is detached around setText so filling in the suggestion does not fire it; it
        // is reattached only after the adapter is reset.
        MainActivity.searchInput.removeTextChangedListener(activity.suggestionWatcher);
        MainActivity.searchInput.setText(thisQuery);
        MainActivity.searchInput.setSelection(thisQuery.length());
        // An empty adapter is created once when none exists, so setAdapter always receives a
        // non-null adapter.
        if (MainActivity.suggestionAdapter == null) {
            MainActivity.suggestionAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), android.R.layout.simple_dropdown_item_1line, new String[]{});
        }
        MainActivity.searchInput.setAdapter(MainActivity.suggestionAdapter);
        MainActivity.searchInput.addTextChangedListener(activity.suggestionWatcher);
    }
}
