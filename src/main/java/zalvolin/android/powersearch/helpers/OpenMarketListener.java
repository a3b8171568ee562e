/*
 * Opens the app's own store page when the update dialog's positive button is pressed, linking
 * through the package name of UpdateChecker's activity; a failure to start it is reported, not
 * thrown.
 */
package zalvolin.android.powersearch.helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import crash.reporting.remote.client.ErrorReporter;

/**
 * Positive button of the update dialog; it opens the app's store page.
 */
class OpenMarketListener implements DialogInterface.OnClickListener {
    final UpdateChecker updateChecker;

    OpenMarketListener(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            updateChecker.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + updateChecker.activity.getPackageName())));
        } catch (Exception e) {
            // Without a store app, startActivity throws, and this keeps the click from crashing.
            ErrorReporter.report(e);
        }
    }

}
