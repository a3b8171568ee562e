/*
 * Dismisses any open wizard popup, cancels the page-load task and then stores wizardvalue 5.
 */
package zalvolin.android.powersearch;

import android.content.DialogInterface;

import zalvolin.android.powersearch.helpers.Prefs;

class CancelDialogListener implements DialogInterface.OnClickListener {

  final MainActivity activity;

  CancelDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Failures from dismiss or cancel are swallowed, so the preference write below still runs.
    try {
      if (MainActivity.wizardPopup != null) MainActivity.wizardPopup.dismiss();
      MainActivity.pageLoadTask.cancel(true);
    } catch (Exception e) {}
    Prefs.getInstance(MainActivity.currentActivity.getApplicationContext()).putAndCommit("wizardvalue", 5, true);
  }
}
