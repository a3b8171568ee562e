package zalvolin.android.powersearch;

import android.view.View;

/**
 * Search button handler.
 */
class SearchClickListener2 implements View.OnClickListener {

  final MainActivity activity;

  SearchClickListener2(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // forzo la ricerca
    if (MainActivity.searchInput.getText().toString().length() > 0) {
      MainActivity.launchSearch(MainActivity.searchInput.getText().toString());
    }
  }
}
