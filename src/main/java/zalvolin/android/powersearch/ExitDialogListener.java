package zalvolin.android.powersearch;

import android.content.DialogInterface;

/**
 * Finishes MainActivity.currentActivity, which may differ from the activity passed in.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {

  final MainActivity activity;

  ExitDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    MainActivity.currentActivity.finish();
  }
}
