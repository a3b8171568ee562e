/*
 * Holds a MainActivity so a click from any view can reach its showLanguageDialog; the clicked view
 * is not read.
 */
package zalvolin.android.powersearch;

import android.view.View;

/**
 * Opens the language dialog on click.
 */
class LanguageClickListener implements View.OnClickListener {

  final MainActivity activity;

  LanguageClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showLanguageDialog();
  }
}
