/*
 * Dismisses the dialog whose button was clicked, then calls SharedUtils.openWizard with the static
 * MainActivity.currentActivity; dismissing first means the dialog is closed before openWizard
 * runs.
 */
package zalvolin.android.powersearch;

import android.content.DialogInterface;

import zalvolin.android.powersearch.helpers.SharedUtils;

/**
 * Listener for dismissing the displayed dialog
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (SharedUtils.openWizard(MainActivity.currentActivity)) {
        }
    }
}
