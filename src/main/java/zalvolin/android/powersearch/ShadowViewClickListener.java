/*
 * On a tile click in theme 0, brings the tile and then the search bar to the front. It then clears
 * the input. A tile with a description goes to handleSharedSearch; otherwise its hint fills the
 * input with the cursor at the end.
 */
package zalvolin.android.powersearch;

import android.view.View;

import zalvolin.android.powersearch.model.ShadowView;

class ShadowViewClickListener implements View.OnClickListener {

  final MainActivity activity;

  ShadowViewClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (MainActivity.themeStyle == 0) {
      v.bringToFront();
      MainActivity.searchLayout.bringToFront();
    }
    String description = ((ShadowView) v).description;
    MainActivity.searchInput.setText("");
    if (description != null && description.length() > 0) {
      activity.handleSharedSearch(((ShadowView) v).hint, ((ShadowView) v).description, v);
    } else {
      MainActivity.searchInput.setText(((ShadowView) v).hint);
      MainActivity.searchInput.setSelection(((ShadowView) v).hint.length());
    }
  }
}
