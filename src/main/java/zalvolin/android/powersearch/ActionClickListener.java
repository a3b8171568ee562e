package zalvolin.android.powersearch;

import android.view.View;

/**
 * Opens the language dialog on click.
 */
class ActionClickListener implements View.OnClickListener {

  final MainActivity activity;

  ActionClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showLanguageDialog();
  }
}
