/*
 * Reads MainActivity's static search box on each click and hands its text to the static
 * launchSearch.
 */
package zalvolin.android.powersearch;

import android.view.View;

/**
 * Search button handler.
 */
class SearchButtonClickListener implements View.OnClickListener {

  final MainActivity activity;

  SearchButtonClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // forzo la ricerca
    if (MainActivity.searchInput.getText().toString().length() > 0) {
      // An empty box starts nothing, so no search runs on an empty query.
      MainActivity.launchSearch(MainActivity.searchInput.getText().toString());
    }
  }
}
