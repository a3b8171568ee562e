/*
 * Empties the shared search field when the clear view is clicked, then calls stopVoice(false, 99)
 * on the held activity.
 */
package zalvolin.android.powersearch;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

  final MainActivity activity;

  ClearClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    MainActivity.searchInput.setText("");
    activity.stopVoice(false, 99);
  }
}
