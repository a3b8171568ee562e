/*
 * Dialog button handler that closes the dialog it was clicked in, whatever button index it
 * receives.
 */
package zalvolin.android.powersearch.helpers;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final UpdateChecker updateChecker;

    DismissListener(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
